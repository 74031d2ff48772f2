package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Keeps the opponents, steers the radar to the one seen longest ago, and follows the bullets in
 * flight: the opponents' shots as waves, and ours.
 */
public class Tracking extends RobotModule {
	/** How far the radar turns past the opponent it is sent to. */
	public final double RADAR_OVERSHOOT = Math.PI / 8;
	/** How far a bullet's path may be off a wave's to be taken as that wave, in units. */
	public final double WAVE_MATCH = 50;
	
	protected HashMap<String, Opponent> opponents = new HashMap<String, Opponent>();
	protected ArrayList<BulletTracking> waves = new ArrayList<BulletTracking>();
	protected HashMap<Bullet, BulletTracking> bullets = new HashMap<Bullet, BulletTracking>();
	protected Opponent lastHitBy = null;
	protected Moving moving;
	
	public Tracking(AdvancedRobot robot) {
		super(robot);
	}
	
	public void init() {
		robot.setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
	}
	
	public void turn() {
		long now = robot.getTime();
		Position myPos = new Position(robot);
		for (int i = waves.size() - 1; i >= 0; i--) {
			BulletTracking w = waves.get(i);
			if (now > w.getETA(myPos)) {
				w.opponent.bulletMissedMe(w);
				waves.remove(i);
			}
		}
		
		Opponent stalest = null;
		int priority = -1;
		for (Opponent o : opponents.values()) {
			int p = o.getScanPriority(now);
			if (p > priority) {
				priority = p;
				stalest = o;
			}
		}
		if (opponents.size() < robot.getOthers() || stalest == null) {
			robot.setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
		} else {
			double turn = Utils.normalRelativeAngle(myPos.getDirectionTo(stalest.getLastPosition()) - robot.getRadarHeadingRadians());
			robot.setTurnRadarRightRadians(turn + (turn < 0 ? -RADAR_OVERSHOOT : RADAR_OVERSHOOT));
		}
	}
	
	public BulletTracking getClosestBullet() {
		Position myPos = new Position(robot);
		BulletTracking closest = null;
		for (BulletTracking w : waves)
			if (!w.evaded && (closest == null || w.getETA(myPos) < closest.getETA(myPos)))
				closest = w;
		return closest;
	}
	
	public Opponent getLastHitBy() {
		return lastHitBy;
	}
	
	public void onScannedRobot(ScannedRobotEvent e) {
		Opponent o = opponents.get(e.getName());
		if (o == null) {
			o = new Opponent(e.getName(), robot);
			opponents.put(e.getName(), o);
		}
		BulletTracking w = o.updateInfo(e, robot.getHeadingRadians() + e.getBearingRadians(), new Position(robot));
		if (w == null)
			return;
		try {
			// the history's sample is overwritten later, so the source is a copy
			w.source = new Position(o.getLastPosition(w.fireTime));
		} catch (Exception x) {
			return;
		}
		w.opponent = o;
		waves.add(w);
		Log.log(4, "Wave detected: " + w);
	}
	
	/**
	 * Takes out the wave of the bullet's shooter that has its power and has come as far from its
	 * source as the bullet.
	 */
	protected BulletTracking takeWave(Bullet bullet) {
		Position at = new Position(bullet.getX(), bullet.getY());
		BulletTracking match = null;
		double best = WAVE_MATCH;
		for (BulletTracking w : waves) {
			double off = Math.abs((robot.getTime() - w.fireTime) * w.velocity - w.source.distance(at));
			if (w.opponent.name.equals(bullet.getName()) && Math.abs(w.power - bullet.getPower()) < 0.01 && off < best) {
				match = w;
				best = off;
			}
		}
		waves.remove(match);
		return match;
	}
	
	public void onHitByBullet(HitByBulletEvent e) {
		lastHitBy = opponents.get(e.getName());
		BulletTracking w = takeWave(e.getBullet());
		if (w == null)
			return;
		Log.log(3, "Hit by " + w);
		w.opponent.bulletHitMe(w);
		moving.bulletHitMe(w);
	}
	
	public void onBulletHitBullet(BulletHitBulletEvent e) {
		BulletTracking b = bullets.remove(e.getBullet());
		if (b != null)
			b.opponent.bulletPossibleHit(b);
		BulletTracking w = takeWave(e.getHitBullet());
		if (w != null)
			w.opponent.bulletPossibleHitMe(w);
	}
	
	public void onBulletHit(BulletHitEvent e) {
		BulletTracking b = bullets.remove(e.getBullet());
		Opponent o = opponents.get(e.getName());
		if (b != null && o != null)
			o.bulletHit(b);
	}
	
	public void onBulletMissed(BulletMissedEvent e) {
		BulletTracking b = bullets.remove(e.getBullet());
		if (b != null)
			b.opponent.bulletMiss(b);
	}
	
	public void onRobotDeath(RobotDeathEvent e) {
		Opponent o = opponents.get(e.getName());
		if (o != null)
			o.death();
	}
	
	public void onPaint(Graphics2D g) {
		g.setColor(Color.RED);
		for (BulletTracking w : waves) {
			int r = (int)((robot.getTime() - w.fireTime) * w.velocity);
			g.drawOval((int)w.source.x - r, (int)w.source.y - r, 2 * r, 2 * r);
		}
	}
}
