package pa3k;

import java.util.ArrayList;

import robocode.Rules;

/**
 * A bullet in flight: an opponent's shot seen as its energy drop (a wave, opponent being the
 * shooter), or one of ours (opponent being the target).
 */
public class BulletTracking {
	/** Half the spread of the hideouts to each side of us, in steps of HIDEOUT_STEP radians. */
	public static final int HIDEOUT_STEPS = 20;
	public static final double HIDEOUT_STEP = 0.05;
	public static final double ROBOT_WIDTH = 36;
	
	protected double power;
	protected double velocity;
	protected long fireTime;
	protected Position source;
	protected Opponent opponent;
	protected boolean evaded = false;
	
	public BulletTracking(double power, long fireTime) {
		this.power = power;
		this.fireTime = fireTime;
		velocity = Rules.getBulletSpeed(power);
	}
	
	public long getETA(Position p) {
		return fireTime + (long)Math.ceil(source.distance(p) / velocity);
	}
	
	public void setEvaded() {
		evaded = true;
	}
	
	/**
	 * Points at our distance from the source, to both sides of us, that keep a robot's width off
	 * the line the shooter most likely fired along.
	 */
	public Position[] getHideout(Position me) {
		double d = source.distance(me), bearing = source.getDirectionTo(me);
		double aim = opponent.getOpponentAiming().getAim(this);
		ArrayList<Position> hideouts = new ArrayList<Position>();
		for (int i = -HIDEOUT_STEPS; i <= HIDEOUT_STEPS; i++) {
			double off = AngleUtils.difference(bearing + i * HIDEOUT_STEP, aim);
			if (Math.abs(off) < Math.PI / 2 && d * Math.sin(Math.abs(off)) < ROBOT_WIDTH)
				continue;
			Position p = new Position(source);
			p.modify(1, d, bearing + i * HIDEOUT_STEP);
			if (p.onField(Position.WALL_MARGIN))
				hideouts.add(p);
		}
		return hideouts.toArray(new Position[hideouts.size()]);
	}
	
	public Opponent getTargetOpponent() {
		return opponent;
	}
	
	public double getDamage() {
		return Rules.getBulletDamage(power);
	}
	
	public String toString() {
		return "power " + power + " fired at " + fireTime + ", opponent " + opponent;
	}
}
