/*
 * Runs a real battle of the Tank against sample.Walls: two rounds on an 800 x 600 field. The
 * listener keeps the sorted results, and the test passes if the Tank's entry dealt any bullet
 * damage. The true passed to runBattle waits until the battle is over, so results is filled before
 * the loop reads it.
 */
package pa3k;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;

public class BattleTest {
	@Test
	public void tankFightsInRobocode() {
		// the build lays out Robocode's home in target/robocode
		RobocodeEngine engine = new RobocodeEngine(new File("target/robocode"));
		final ArrayList<BattleResults> results = new ArrayList<BattleResults>();
		engine.addBattleListener(new BattleAdaptor() {
			public void onBattleCompleted(BattleCompletedEvent e) {
				for (BattleResults r : e.getSortedResults())
					results.add(r);
			}
		});
		engine.runBattle(new BattleSpecification(2, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository("pa3k.Tank*,sample.Walls")), true);
		engine.close();
		boolean fought = false;
		// The leader name is matched exactly as the repository lists it, star included.
		for (BattleResults r : results)
			fought |= r.getTeamLeaderName().equals("pa3k.Tank*") && r.getBulletDamage() > 0;
		assertTrue(fought);
	}
}
