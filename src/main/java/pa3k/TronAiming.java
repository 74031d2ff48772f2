package pa3k;

import robocode.AdvancedRobot;

/**
 * Aims where the target gets by going on as it goes: with self our aim at the opponent, else
 * the opponent's aim at us.
 */
public class TronAiming extends Aiming {
	protected AdvancedRobot robot;
	protected String opponentName;
	protected boolean self;
	
	public TronAiming(AdvancedRobot robot, String opponentName, boolean self) {
		this.robot = robot;
		this.opponentName = opponentName;
		this.self = self;
	}
	
	public double getAim(BulletTracking b) {
		Position target;
		if (self) {
			target = b.opponent.projectPosition(b.source, b.velocity, robot.getTime(), 0);
		} else {
			// we go on at our heading and velocity until the bullet reaches us
			target = new Position(robot);
			for (long t = robot.getTime(); (t - b.fireTime) * b.velocity < b.source.distance(target); t++) {
				Position prev = new Position(target);
				target.modify(1, robot.getVelocity(), robot.getHeadingRadians());
				target.adjustForWalls(prev, 1, null, 0);
			}
		}
		Log.log(4, (self ? "Our aim at " : "Aim of ") + opponentName + ": " + target.x + ", " + target.y);
		return b.source.getDirectionTo(target);
	}
}
