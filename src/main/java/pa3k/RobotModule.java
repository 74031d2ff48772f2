package pa3k;

import java.awt.Graphics2D;

import robocode.AdvancedRobot;

/**
 * A part of the robot: init() at the start of each round, turn() every tick, onPaint() when
 * the robot is painted.
 */
public abstract class RobotModule {
	protected AdvancedRobot robot;
	
	public RobotModule(AdvancedRobot robot) {
		this.robot = robot;
	}
	
	public abstract void init();
	
	public abstract void turn();
	
	public abstract void onPaint(Graphics2D g);
}
