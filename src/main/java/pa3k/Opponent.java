/*
 * Keeps one enemy's last 10 scans (heading, velocity, position, time) in ring buffers and infers
 * its bullets from energy drops between consecutive scans. Damage our own bullets deal is
 * collected in solicitedEnergyLost through bulletHit, so that updateInfo does not mistake it for
 * firing. Queries for a given tick walk the buffers backward from lastIndex and return an exact
 * entry, a midpoint of two entries, or an extrapolation past the newest one; projectPosition
 * builds on these to simulate the enemy's motion until a bullet would reach it. Hit and miss
 * events go to two TronAiming objects: selfAiming for our shots at it and opponentAiming for its
 * shots at us.
 */
package pa3k;

import java.awt.Color;

import robocode.AdvancedRobot;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Opponent {
	protected String name;
	/**
	 * These parallel arrays are ring buffers of HISTORY entries, and lastIndex marks the newest
	 * one.
	 */
	protected double[] lastHeading;
	protected double[] lastVelocity;
	protected Position[] lastPosition;
	protected long[] lastTime;
	protected int lastIndex;
	protected final int HISTORY = 10;
	protected int lastEnergyIndex;
	protected double lastEnergy;
	/**
	 * Energy drops use a separate ring indexed by lastEnergyIndex, which advances only when a drop
	 * is seen.
	 */
	protected double[] lastEnergyDrop;
	protected long[] lastEnergyDropTime;
	protected Aiming selfAiming;
	protected Aiming opponentAiming;
	/**
	 * The sum of damage from our bullets since the last scan; it is subtracted from the energy
	 * drop and reset by every updateInfo.
	 */
	protected double solicitedEnergyLost;
	
	protected boolean dead;
	
	public Opponent(String name, AdvancedRobot robot) {
		this.name = name;
		lastIndex = 0;
		lastEnergyIndex = 0;
		lastHeading = new double[HISTORY];
		lastVelocity = new double[HISTORY];
		lastPosition = new Position[HISTORY];
		lastTime = new long[HISTORY];
		lastEnergy = 100;
		lastEnergyDrop = new double[HISTORY];
		lastEnergyDropTime = new long[HISTORY];
		
		// The slots are preallocated because updateInfo overwrites x and y in place, so a Position
		// returned by getLastPosition() is overwritten HISTORY scans later.
		for (int i = 0; i < lastPosition.length; i++)
			lastPosition[i] = new Position();
		lastTime[0] = 0;
		
		solicitedEnergyLost = 0.0;
		
		selfAiming = new TronAiming(robot, name, true);
		opponentAiming = new TronAiming(robot, name, false);
		
		dead = false;
	}
	
	/**
	 * The priority is the number of ticks since the last scan, e.g. last seen at 100 and asked at
	 * 110 gives 10; going more than 14 ticks unseen marks the opponent dead for good.
	 */
	public int getScanPriority(long time) {
		if (dead)
			return -1;
		
		int d = (int)(time - getLastTime());
		if (d > 14) {
			dead = true;
			return -1;
		}
		
		return d;
	}

	public void bulletHit(BulletTracking b) {
		// A bullet aimed at another opponent that struck this one counts only as a possible hit,
		// yet its damage is still credited.
		if (b.getTargetOpponent() == this)
			selfAiming.hit(b);
		else
			// hitting other opponent
			selfAiming.possibleHit(b);
			
		solicitedEnergyLost += b.getDamage();
	}

	public void bulletPossibleHit(BulletTracking b) {
		assert(b.getTargetOpponent() == this);
		selfAiming.possibleHit(b);
	}

	public void bulletMiss(BulletTracking b) {
		selfAiming.miss(b);
	}
	
	public long lastSeen(long time) {
		return time - lastTime[lastIndex];
	}
	
	public BulletTracking updateInfo(ScannedRobotEvent e, double bearing, Position p) {
		// This is measured against the previous newest entry, before lastIndex advances.
		long timeDelta = e.getTime() - lastTime[lastIndex];		
		
		if (timeDelta > 1)
			Log.log(3, e.getTime() + ": " + (timeDelta - 1) + " scan(s) skipped");

		lastIndex++;
		lastIndex %= HISTORY;		
		lastHeading[lastIndex] = e.getHeadingRadians();
		lastVelocity[lastIndex] = e.getVelocity();
		lastTime[lastIndex] = e.getTime();
		
		// bearing is treated as an absolute Robocode angle with 0 pointing up the y axis, hence
		// sin for x and cos for y.
		lastPosition[lastIndex].x = p.x + Math.sin(bearing) * e.getDistance();
		lastPosition[lastIndex].y = p.y + Math.cos(bearing) * e.getDistance();
		
		// Firing is inferred only from consecutive scans: e.g. energy from 100 to 95 with 4 damage
		// from our bullet gives a drop of 1, which is a valid bullet power.
		if (e.getEnergy() + solicitedEnergyLost < lastEnergy && timeDelta == 1) {			
			lastEnergyIndex++;
			lastEnergyIndex %= HISTORY;
			lastEnergyDrop[lastEnergyIndex] = lastEnergy - e.getEnergy() - solicitedEnergyLost;
			lastEnergyDropTime[lastEnergyIndex] = e.getTime();
			if (lastEnergyDrop[lastEnergyIndex] 
			          >= Rules.MIN_BULLET_POWER && lastEnergyDrop[lastEnergyIndex] <= Rules.MAX_BULLET_POWER) {
				lastEnergy = e.getEnergy();
				solicitedEnergyLost = 0.0;
				// The bullet is dated one tick before the scan that revealed the drop.
				return new BulletTracking(lastEnergyDrop[lastEnergyIndex], e.getTime() - 1);
			}			
		}

		solicitedEnergyLost = 0.0;
		lastEnergy = e.getEnergy();
		return null;
	}
	
	/**
	 * Walks back from the newest entry: an exact time match returns that entry, a time between two
	 * entries returns their midpoint, and a time after the newest extrapolates from its velocity
	 * and heading; if all 10 entries are later, it throws.
	 */
	public Position getLastPosition(long time) throws Exception {
		int last = lastIndex;
		for (int i = 0; i < HISTORY; i++) {
			if (lastTime[last] == time) {
				return lastPosition[last];
			} else if (lastTime[last] < time) {
				if (i > 0) {
					return lastPosition[last].getAverage(lastPosition[(last + 1) % HISTORY]);
				} else {
					// compute movement estimation
					Position estimate = new Position(lastPosition[last]);
					estimate.modify(time - lastTime[last], lastVelocity[last], lastHeading[last]);
					return estimate;
				}
			} else {
				last = (last + HISTORY - 1) % HISTORY;
			}
		}		
		throw new Exception();
	}
	
	/**
	 * Past the newest entry, the last observed turn rate is extended, e.g. 1.0 at t=10 and 1.1 at
	 * t=12, asked for 14, gives 1.2.
	 */
	public double getLastHeading(long time) throws Exception {
		int last = lastIndex;
		for (int i = 0; i < HISTORY; i++) {
			if (lastTime[last] == time) {
				return lastHeading[last];
			} else if (lastTime[last] < time) {
				if (i > 0) {
					// Halving the relative turn between the two keeps headings across zero and PI
					// right, e.g. 0.1 and 2*PI-0.1 average to 0, not PI.
					return Utils.normalAbsoluteAngle(lastHeading[last] +
							Utils.normalRelativeAngle(lastHeading[(last + 1) % HISTORY] - lastHeading[last]) / 2.0);
				} else {
					// interpolate
					int idxBefore = (last + HISTORY - 1) % HISTORY;
					return Utils.normalAbsoluteAngle(lastHeading[last] +
								Utils.normalRelativeAngle(lastHeading[last] -
										lastHeading[idxBefore]) * (time - lastTime[last]) / (lastTime[last] - lastTime[idxBefore]));
				}
			} else {
				last = (last + HISTORY - 1) % HISTORY;
			}
		}
		throw new Exception();		
	}
	
	/**
	 * Same walk as getLastPosition, with velocity averaged between entries or extrapolated
	 * linearly past the newest.
	 */
	public double getLastVelocity(long time) throws Exception {
		int last = lastIndex;
		for (int i = 0; i < HISTORY; i++) {
			if (lastTime[last] == time) {
				return lastVelocity[last];
			} else if (lastTime[last] < time) {
				if (i > 0) {
					return (lastVelocity[last] + lastVelocity[(last + 1) % HISTORY]) / 2;
				} else {
					// interpolate
					int idxBefore = (last + HISTORY - 1) % HISTORY;
					return lastVelocity[last] + (lastVelocity[last] - lastVelocity[idxBefore]) * (time - lastTime[last]) / (lastTime[last] - lastTime[idxBefore]);
				}
			} else {
				last = (last + HISTORY - 1) % HISTORY;
			}
		}
		throw new Exception();
	}
	
	public void bulletMissedMe(BulletTracking b) {
		opponentAiming.miss(b);
	}
	
	public void bulletHitMe(BulletTracking b) {
		opponentAiming.hit(b);
	}

	// opponent is dead!
	public void death() {
		dead = true;
		Log.log(1, "Opponent " + this + " died");
		Log.log(1, "Opponents aming:");
		opponentAiming.dumpStats();
		Log.log(1, "Our aming at opponent:");
		selfAiming.dumpStats();
	}
	
	public double getMaxVelocity() {
		// Zero energy means the opponent is disabled, and the small nonzero value stands in for
		// its top speed.
		if (lastEnergy == 0) {
			// opponent is disabled
			return 0.01;
		}
		
		return Rules.MAX_VELOCITY;
	}

	public Aiming getSelfAiming() {
		return selfAiming;
	}

	public Aiming getOpponentAiming() {
		return opponentAiming;
	}

	public long getLastTime() {
		return lastTime[lastIndex];
	}

	public Position getLastPosition() {
		return lastPosition[lastIndex];
	}

	public double getLastEnergy() {
		return lastEnergy;
	}
	
	public String toString() {
		return name;
	}


	public void bulletPossibleHitMe(BulletTracking possibleHit) {
		opponentAiming.possibleHit(possibleHit);		
	}
	
	/**
	 * Simulates the opponent tick by tick, accelerating by 1 up to speed 8 (where its last change
	 * of velocity slowed it: braking by 2, then backing up by 1) and turning at its last rate
	 * within the speed-limited maximum, until a bullet from bulletSource would arrive less
	 * timeOffset ticks.
	 */
	public Position projectPosition(Position bulletSource, double bulletVelocity, long currentTime, int timeOffset) {
		// The simulation starts from a copy of the latest buffered position, so the ring buffer is
		// not mutated.
		Position r = new Position(getLastPosition());		
		double origVelocity = 0, heading = 0, dHeading = 0;
		try {
			origVelocity = getLastVelocity(currentTime);
			heading = getLastHeading(currentTime);
			// dHeading is the turn made over the last tick and is reused as the per-tick turn
			// rate, clamped below.
			dHeading = Utils.normalRelativeAngle(getLastHeading(currentTime) - getLastHeading(currentTime - 1));
		} catch (Exception e) {
			Thread.dumpStack();
			// If the history lookups fail, the unmoved starting position is returned.
			return r;
		}
		double velocity = origVelocity, dVelocity = getVelocityDelta();
			
		// Velocity and its last change having opposite signs means the opponent is braking, which
		// the simulation carries on as braking and then reversing.
		int direction = 1;
		if (velocity > 0 && dVelocity < 0) direction = -1;
		if (velocity < 0 && dVelocity > 0) direction = -1;		
		
		// The bound is recomputed every tick from the moved position, e.g. 400 units at bullet
		// speed 16 with offset 0 allows up to 24 simulated ticks while the distance holds.
		for (int i = 0; i < bulletSource.distance(r) / bulletVelocity - 1d - timeOffset; i++) {			
			// aplikuj zrychleni
			if (direction == 1) {
				if (origVelocity >= 0)
					velocity += 1d;
				else
					velocity -= 1d;
			} else {
				if (origVelocity >= 0) {
					if (velocity > 0)
						velocity -= 2d;
					else
						velocity -= 1d;
				} else {
					if (velocity < 0) {
						velocity += 2d;
					} else {
						velocity += 1d;
					}
				}
			}
			
			// omez maximalni rychlost
			if (velocity > Rules.MAX_VELOCITY)
				velocity = Rules.MAX_VELOCITY;
			else
			if (velocity < -Rules.MAX_VELOCITY)
				velocity = -Rules.MAX_VELOCITY;

			// spocti novou polohu pod dodrzeni stacionarni rychlosti z posledniho ticku
			if (velocity != 0) {
				Position prev = new Position(r);
				r.modify(1, velocity, heading);
				r.adjustForWalls(prev, 1, null, 0);
			}
			Log.paintPoint(3, r, Color.WHITE);
			
			// Faster movement narrows the allowed turn, so dHeading may shrink as the simulated
			// velocity grows.
			double maxTurnRate = Math.abs(Rules.getTurnRateRadians(Math.abs(velocity)));
			
			// uprav heading
			if (dHeading > maxTurnRate)
				dHeading = maxTurnRate;
			if (dHeading < -maxTurnRate)
				dHeading = -maxTurnRate;
							
			heading += dHeading;
		}

		return r;
	}

	/**
	 * Returns the velocity change over the last scanned tick, or 0 if either lookup throws.
	 */
	public double getVelocityDelta() {
		long t = getLastTime();
		try {
			return getLastVelocity(t) - getLastVelocity(t - 1);
		} catch (Exception e) {
			return 0;
		}		
	}
}
