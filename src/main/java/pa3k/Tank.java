package pa3k;

import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * The robot Robocode starts: Tracking for the radar and the bullets in flight, Moving to evade
 * them, and the gun, which fires at the nearest opponent where its TronAiming expects it.
 */
public class Tank extends AdvancedRobot {
	/** Ticks after its last scan an opponent still counts as a target. */
	public final int TARGET_SEEN = 15;
	
	protected Tracking tracking;
	protected Moving moving;
	protected RobotModule[] modules;
	/** The bullet the gun was turned for last tick, fired when the gun is on it. */
	protected BulletTracking aimed = null;
	
	public void run() {
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		tracking = new Tracking(this);
		moving = new Moving(this, tracking);
		tracking.moving = moving;
		modules = new RobotModule[] { tracking, moving };
		for (RobotModule m : modules)
			m.init();
		while (true) {
			for (RobotModule m : modules)
				m.turn();
			aim();
			execute();
		}
	}
	
	protected void aim() {
		if (aimed != null && getGunHeat() == 0 && getGunTurnRemainingRadians() == 0) {
			Bullet b = setFireBullet(aimed.power);
			if (b != null)
				tracking.bullets.put(b, aimed);
		}
		
		Position myPos = new Position(this);
		Opponent target = null;
		for (Opponent o : tracking.opponents.values())
			if (!o.dead && o.lastSeen(getTime()) < TARGET_SEEN && (target == null || myPos.distance(o.getLastPosition()) < myPos.distance(target.getLastPosition())))
				target = o;
		aimed = null;
		if (target == null)
			return;
		// strong bullets close by, weaker far away
		aimed = new BulletTracking(Math.min(Rules.MAX_BULLET_POWER, 400 / myPos.distance(target.getLastPosition())), getTime() + 1);
		aimed.source = myPos;
		aimed.opponent = target;
		setTurnGunRightRadians(Utils.normalRelativeAngle(target.getSelfAiming().getAim(aimed) - getGunHeadingRadians()));
	}
	
	public void onScannedRobot(ScannedRobotEvent e) {
		tracking.onScannedRobot(e);
	}
	
	public void onHitByBullet(HitByBulletEvent e) {
		tracking.onHitByBullet(e);
	}
	
	public void onBulletHit(BulletHitEvent e) {
		tracking.onBulletHit(e);
	}
	
	public void onBulletMissed(BulletMissedEvent e) {
		tracking.onBulletMissed(e);
	}
	
	public void onBulletHitBullet(BulletHitBulletEvent e) {
		tracking.onBulletHitBullet(e);
	}
	
	public void onRobotDeath(RobotDeathEvent e) {
		tracking.onRobotDeath(e);
	}
	
	public void onHitRobot(HitRobotEvent e) {
		moving.onHitRobot(e);
	}
	
	public void onPaint(Graphics2D g) {
		for (RobotModule m : modules)
			m.onPaint(g);
		Log.onPaint(g);
	}
}
