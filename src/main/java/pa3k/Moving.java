/*
 * Steers an AdvancedRobot each tick, either toward a hideout picked to dodge the closest enemy
 * bullet wave from Tracking, or toward generalPosition, the battlefield centre that init() must
 * set before turn() runs. wave and hideout carry over between turns until the wave's ETA passes or
 * bulletHitMe drops it, and onPaint draws the current hideout. turn() then loops on the target
 * heading: it bends it away from walls, reverses travel direction rather than turning more than 90
 * degrees, and keeps it off the line to the robot that last hit us. Finally it clamps the turn and
 * issues setTurnRightRadians and setAhead.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.HitRobotEvent;
import robocode.Rules;
import robocode.util.Utils;

public class Moving extends RobotModule {
	
	public final int MAX_WALL_DISTANCE = 22;
	public final int BLIND_STICK = 150;
	
	/**
	 * Travel sense: 1 drives forward, -1 drives backward, and both the speed sign and the heading
	 * used for comparisons follow it.
	 */
	protected int direction = 1;
	protected double newHeading = 0;
	protected Tracking tracking;
	
	protected Position hideout = null;
	protected BulletTracking wave = null;
	protected Position generalPosition = null;
	/**
	 * At 7*PI/16, this sets the dive boundary in turn() to three quarters of it, 21*PI/64 (about
	 * 59 degrees).
	 */
	protected double diveAllowance;
	/**
	 * Cooldown counted down once per turn(); while it is above zero, a reversal is allowed only
	 * when a hideout is set.
	 */
	protected int lastDirectionChange;

	public Moving(AdvancedRobot robot, Tracking t) {
		super(robot);
		tracking = t;
		diveAllowance = 7 * Math.PI / 16;
		lastDirectionChange = 0;
	}
	
	public void onHitRobot(HitRobotEvent e) {
		changeDirection();
	}
	
	public void init() {
		generalPosition = new Position(robot.getBattleFieldWidth() / 2, robot.getBattleFieldHeight() / 2);
	}
	
	public void turn() {
		Position myPos = new Position(robot);
		long now = robot.getTime();
		double speed = 0;
		
		if (lastDirectionChange > 0)
			lastDirectionChange--;
			
		// The wave is given up one tick before its ETA at our position, and the heading falls back
		// to our current travel direction.
		if (wave != null && now > wave.getETA(myPos) - 1) {
			wave.setEvaded();
			wave = null;
			hideout = null;
			// if escaping failed, goto a blind stick
			if (direction == 1)
				newHeading = robot.getHeadingRadians();
			else
				newHeading = Utils.normalAbsoluteAngle(robot.getHeadingRadians() + Math.PI);
		}
		
		if (wave == null) {
			// wave is not set, so perhaps we can set it
			wave = tracking.getClosestBullet();
			if (wave != null) {
				Log.log(3, "Starting evasive manouver to evade: " + wave);
				// compute escape possibilities
				Position escapes[] = wave.getHideout(myPos);
				// take best offers
				Position bestEscapes[] = new Position[5];
				// The slots hold up to five reachable escapes, sorted by distance to
				// generalPosition.
				for(int i = 0; i < bestEscapes.length; i++)
					bestEscapes[i] = null;

				int possibleEscapes = 0;
				for(Position e: escapes)  {
					// An escape counts as reachable if covering its distance at MAX_VELOCITY takes
					// no longer than the ticks left, e.g. 40 units at 8 per tick needs eta - now
					// >= 5.
					long eta = wave.getETA(myPos);
					if (myPos.distance(e) / Rules.MAX_VELOCITY <= eta - now) {
						possibleEscapes++;
						Position tmp = e;
						// Insertion pass: a candidate closer to generalPosition swaps into a slot
						// and the displaced entry moves on down, so anything past the fifth slot
						// is dropped.
						for (int i = 0; i < bestEscapes.length; i++) {
							if (tmp == null)
								break;
							if (bestEscapes[i] == null) {
								bestEscapes[i] = tmp;
								tmp = null;
							} else {
								if (bestEscapes[i].distance(generalPosition) >
								    tmp.distance(generalPosition)) {
								    // exchange escapes
									Position n = tmp;
									tmp = bestEscapes[i];
									bestEscapes[i] = n;
								}
							}
						}
					}

				}
				// Reachable escapes fill the slots from index 0, so picking below
				// min(possibleEscapes, 5) lands on a filled slot.
				if (possibleEscapes > 0)
					hideout = bestEscapes[Utils.getRandom().nextInt(possibleEscapes < bestEscapes.length ? possibleEscapes : bestEscapes.length)];
				if (hideout == null) {
					Log.log(3, "  Too late to get to any safe position");
				}
			}
		}
		
		if (hideout == null) {
			Log.log(4, "Following general direction");
			// we have no hideout - keep going through the map
			newHeading = myPos.getDirectionTo(generalPosition);
			// Only the magnitude of speed is used at the end; its sign is reapplied there from
			// direction.
			speed = myPos.distance(generalPosition) * direction;
		} else {
			newHeading = myPos.getDirectionTo(hideout);
			speed = myPos.distance(hideout) * direction;
		}
		
		double changeNeeded = 0;
		
		// Each reversal or heading bend restarts the checks with the new values; the loop exits
		// through a break once no reversal is needed and the dive checks pass or are skipped.
		while (true) {
			// project the heading blindly to get excitating changes ahead
			Position blindStick = new Position(myPos);
			// A point projected ahead along newHeading is moved off the walls, and the heading is
			// re-aimed at the adjusted point.
			blindStick.modify(1, 80, newHeading);
			boolean wallCorrected = blindStick.adjustForWalls(myPos, 1, null, 0);
			newHeading = myPos.getDirectionTo(blindStick);			
				
			if (wallCorrected)
				Log.log(4, "Wall corrected");
		
			// first check, if we need to change direction
			double currentHeading = robot.getHeadingRadians();
			// When backing up, the robot travels along its body heading plus PI, so that is what
			// the new heading is compared against.
			if (direction == -1)
				currentHeading = Utils.normalAbsoluteAngle(currentHeading + Math.PI);

			Log.log(4, "chng new heading " + newHeading);
			changeNeeded = Utils.normalRelativeAngle(newHeading - currentHeading);
			// A needed turn beyond 90 degrees becomes a reversal instead; a hideout overrides the
			// cooldown because reaching it in time matters more.
			if (Math.abs(changeNeeded) > Math.PI / 2 && (hideout != null || lastDirectionChange == 0)) {
				changeDirection();
				// recompute values
				continue;
			}
			
			// we do not change direction, so should we correct for dive?
			if (tracking.getLastHitBy() == null || wallCorrected)
				break;

			// The angle between the planned heading and the direction to where the robot that last
			// hit us was last seen.
			double diveProtection = AngleUtils.difference(newHeading, myPos.getDirectionTo(tracking.getLastHitBy().getLastPosition()));
						
			double boundary = 3 * diveAllowance / 4.0;
			// The heading points within the boundary of that robot, so it is shifted by
			// diveAllowance minus the difference, e.g. 0.5 rad gives a shift of about +0.87 rad.
			if (diveProtection > 0 && diveProtection < boundary || diveProtection < 0 && diveProtection > -boundary) {
					Log.log(4, "Dive protection violated: " + diveProtection);

					if (wallCorrected) {
						changeDirection();
					} else {									
						newHeading = Utils.normalAbsoluteAngle(newHeading + diveAllowance - diveProtection);
					}
					continue;
			}
				
			// The heading points within the boundary of straight away from that robot, so it is
			// moved back toward PI - diveAllowance from that line.
			if (diveProtection < -(Math.PI - boundary) || diveProtection > Math.PI - boundary) {
					Log.log(4, "Dive protection violated: " + diveProtection);
					
					if (wallCorrected) {
						changeDirection();
					} else {									
						newHeading = Utils.normalAbsoluteAngle(newHeading - diveProtection + (Math.PI - diveAllowance));
					}
					continue;
				}
			
			break;
		}
			
		// The turn limit is 10 degrees at rest and falls by 0.375 degrees per unit of speed, e.g.
		// 7 degrees at velocity 8.
		double maxTurn = Math.PI / 18.0 - Math.PI / 480 * Math.abs(robot.getVelocity());
		if (changeNeeded > maxTurn) changeNeeded = maxTurn;
		else if (changeNeeded < -maxTurn) changeNeeded = -maxTurn;
		
		robot.setTurnRightRadians(changeNeeded);
		robot.setAhead(Math.abs(speed) * direction);		
	}
	
	/**
	 * Besides flipping direction, this starts a 25-tick cooldown that blocks non-hideout reversals
	 * in turn().
	 */
	private void changeDirection() {
		Log.log(4, "Changing direction");
		direction *= -1;
		lastDirectionChange = 25;		
	}

	public void onPaint(Graphics2D g) {
		if (hideout != null) {
			g.setColor(new Color(255, 255, 255, 128));
			hideout.drawCross(g, 8);
			Position myPos = new Position(robot);
			g.drawLine((int)myPos.x, (int)myPos.y, (int)hideout.x, (int)hideout.y);
		}
	}

	/**
	 * Clearing both fields lets the next turn() take the next closest bullet from Tracking.
	 */
	public void bulletHitMe(BulletTracking b) {
		// kdyz tato strela je ta strela, tak bychom se marne indefinitivne aktivne hledali pro moc nemozny hideout
		if (b == wave) {
			wave = null;
			hideout = null;
		}
	}
}
