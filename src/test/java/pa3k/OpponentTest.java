/*
 * Feeds Opponent hand-built scans from a fake robot. It checks that energy drops are read as shots
 * and that the history answers for any tick. It also checks a braking target's projection,
 * hideouts off the shooter's line, and a wave that Tracking removes when its bullet hits us.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;

public class OpponentTest {
	/** Our robot at (400, 300) heading north at velocity 8 on an 800 x 600 field. */
	static class StillRobot extends AdvancedRobot {
		long time = 0;
		public double getX() { return 400; }
		public double getY() { return 300; }
		public double getHeadingRadians() { return 0; }
		public double getVelocity() { return 8; }
		public long getTime() { return time; }
		public double getBattleFieldWidth() { return 800; }
		public double getBattleFieldHeight() { return 600; }
	}
	
	/**
	 * JUnit makes a new test object for each test method, so each test starts with an opponent
	 * that has no scans.
	 */
	Opponent opponent = new Opponent("o", new StillRobot());
	
	/** A scan from (0, 300) of the opponent at (10 * time, 300). */
	BulletTracking scan(long time, double energy, double heading, double velocity) {
		// Bearing 0 and distance 10 * time, at absolute bearing PI / 2 from (0, 300), put the
		// opponent at x = 10 * time.
		ScannedRobotEvent e = new ScannedRobotEvent("o", energy, 0, 10 * time, heading, velocity, false);
		e.setTime(time);
		return opponent.updateInfo(e, Math.PI / 2, new Position(0, 300));
	}
	
	@Test
	public void energyDropsAreShots() {
		scan(1, 100, 0, 0);
		BulletTracking w = scan(2, 98, 0, 0);
		assertEquals(2, w.power, 1e-9);
		assertEquals(1, w.fireTime);
		assertNull("a scan skipped", scan(4, 96, 0, 0));
		// Drops of 4 and 0.05 lie outside Robocode's bullet power range of 0.1 to 3.
		assertNull("more than a shot", scan(5, 92, 0, 0));
		assertNull("less than a shot", scan(6, 91.95, 0, 0));
		BulletTracking ours = new BulletTracking(1, 6);
		ours.opponent = opponent;
		opponent.bulletHit(ours);
		// our bullet dealt 4, it fired 2
		assertEquals(2, scan(7, 85.95, 0, 0).power, 1e-9);
	}
	
	@Test
	public void historyAnswersForAnyTime() throws Exception {
		// ten scans every other tick, 2 to 20, fill the history
		for (int t = 2; t <= 20; t += 2)
			scan(t, 100, 0.05 * t, t / 2 - 3);
		// Integer division gives velocity 7 at tick 20 and 6 at tick 18. Tick 19 expects the
		// halfway values. Tick 21 expects one more tick at velocity 7 along heading 1, with
		// heading and velocity still changing by 0.05 and 0.5 a tick.
		assertEquals(200, opponent.getLastPosition(20).x, 1e-9);
		assertEquals(190, opponent.getLastPosition(19).x, 1e-9);
		assertEquals(0.95, opponent.getLastHeading(19), 1e-9);
		assertEquals(6.5, opponent.getLastVelocity(19), 1e-9);
		assertEquals(200 + 7 * Math.sin(1), opponent.getLastPosition(21).x, 1e-9);
		assertEquals(1.05, opponent.getLastHeading(21), 1e-9);
		assertEquals(7.5, opponent.getLastVelocity(21), 1e-9);
		try {
			opponent.getLastPosition(1);
			fail();
		} catch (Exception e) {
		}
	}
	
	@Test
	public void brakingTargetComesOutShort() {
		Position.fieldWidth = 800;
		Position.fieldHeight = 600;
		scan(9, 100, Math.PI / 2, 8);
		scan(10, 100, Math.PI / 2, 8);
		// Speed 11 from (100, 50): after slowing from 8 to 6, the projection must fall over 100
		// short.
		Position steady = opponent.projectPosition(new Position(100, 50), 11, 10, 0);
		scan(11, 100, Math.PI / 2, 6);
		Position braking = opponent.projectPosition(new Position(100, 50), 11, 11, 0);
		assertTrue(steady.x > 200 && braking.x < steady.x - 100);
	}
	
	@Test
	public void hideoutsStayOffTheShootersLine() {
		BulletTracking w = new BulletTracking(3, 0);
		w.source = new Position(700, 300);
		w.opponent = opponent;
		Position me = new Position(new StillRobot());
		// the shooter expects us to go on north
		double aim = opponent.getOpponentAiming().getAim(w);
		assertTrue(AngleUtils.difference(aim, w.source.getDirectionTo(me)) > 0.3);
		Position[] hideouts = w.getHideout(me);
		assertTrue(hideouts.length > 10);
		for (Position p : hideouts) {
			assertEquals(300, w.source.distance(p), 1e-6);
			assertTrue(300 * Math.abs(Math.sin(w.source.getDirectionTo(p) - aim)) >= 36);
		}
	}
	
	@Test
	public void wavesEndWhenTheyHit() {
		StillRobot robot = new StillRobot();
		Tracking tracking = new Tracking(robot);
		// onHitByBullet calls moving.bulletHitMe, which would throw NullPointerException with
		// moving unset.
		tracking.moving = new Moving(robot, tracking);
		// the opponent 300 east of us fires 3 at tick 1, then drives away
		for (int t = 1; t <= 12; t++) {
			ScannedRobotEvent e = new ScannedRobotEvent("o", t == 1 ? 100 : 97, Math.PI / 2, 300 + 5 * t, 0, 0, false);
			e.setTime(t);
			tracking.onScannedRobot(e);
		}
		BulletTracking w = tracking.getClosestBullet();
		// The drop of 3 places the shot at tick 1, fired from x = 400 + 305.
		assertEquals(705, w.source.x, 1e-9);
		// An evaded wave stays in waves, but getClosestBullet passes over it.
		w.setEvaded();
		assertNull(tracking.getClosestBullet());
		robot.time = 27;
		// 26 ticks at 11 from its source
		tracking.onHitByBullet(new HitByBulletEvent(0, new Bullet(0, 419, 300, 3, "o", "me", true, 1)));
		// A bullet at 705 - 286 = 419 matches the wave with no offset, so takeWave removes it.
		assertTrue(tracking.waves.isEmpty());
		Opponent o = tracking.getLastHitBy();
		assertEquals(1, o.getOpponentAiming().hits);
	}
}
