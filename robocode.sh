#!/bin/sh
# Builds the robot, lays out Robocode's home in target/robocode and runs battles/tank.battle
# there; arguments go to Robocode, e.g. -nodisplay.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath
cd target/robocode
exec java --add-opens java.base/sun.net.www.protocol.jar=ALL-UNNAMED --add-opens java.base/java.lang.reflect=ALL-UNNAMED \
	--add-opens java.desktop/sun.awt=ALL-UNNAMED --add-exports java.desktop/sun.awt=ALL-UNNAMED $JAVA_OPTS \
	-cp "$(cat ../classpath)" robocode.Robocode -battle battles/tank.battle "$@"
