package pa3k;

import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.util.Utils;

/**
 * A point on the battlefield; headings are absolute radians, 0 north and clockwise, as in
 * Robocode.
 */
public class Position {
	/** Half a robot's width: the closest a robot's centre gets to a wall. */
	public static final double WALL_MARGIN = 18;
	/** The battlefield's size, taken from the robot. */
	protected static double fieldWidth = 800, fieldHeight = 600;
	
	public double x, y;
	
	public Position() {
	}
	
	public Position(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	public Position(AdvancedRobot robot) {
		this(robot.getX(), robot.getY());
		fieldWidth = robot.getBattleFieldWidth();
		fieldHeight = robot.getBattleFieldHeight();
	}
	
	public Position(Position p) {
		this(p.x, p.y);
	}
	
	public double distance(Position p) {
		return Math.hypot(p.x - x, p.y - y);
	}
	
	public double getDirectionTo(Position p) {
		return Utils.normalAbsoluteAngle(Math.atan2(p.x - x, p.y - y));
	}
	
	public void modify(long ticks, double velocity, double heading) {
		x += Math.sin(heading) * velocity * ticks;
		y += Math.cos(heading) * velocity * ticks;
	}
	
	public Position getAverage(Position p) {
		return new Position((x + p.x) / 2, (y + p.y) / 2);
	}
	
	public boolean onField(double margin) {
		return x >= margin && y >= margin && x <= fieldWidth - margin && y <= fieldHeight - margin;
	}
	
	/**
	 * Keeps the point WALL_MARGIN + margin off the walls. A point beyond is turned about origin,
	 * at its distance, by steps of 0.05 rad to the side of direction (1 clockwise) and then to
	 * the other, the nearest turn first, until it lies inside; where none does, it is pushed in.
	 * Returns whether the point was moved; reserved is not read.
	 */
	public boolean adjustForWalls(Position origin, int direction, Object reserved, int margin) {
		double m = WALL_MARGIN + margin;
		if (onField(m))
			return false;
		double d = origin.distance(this), heading = origin.getDirectionTo(this);
		for (int i = 1; i <= 126 && !onField(m); i++) {
			x = origin.x;
			y = origin.y;
			modify(1, d, heading + direction * (i % 2 == 1 ? 1 : -1) * ((i + 1) / 2) * 0.05);
		}
		x = Math.max(m, Math.min(fieldWidth - m, x));
		y = Math.max(m, Math.min(fieldHeight - m, y));
		return true;
	}
	
	public void drawCross(Graphics2D g, int size) {
		g.drawLine((int)x - size, (int)y - size, (int)x + size, (int)y + size);
		g.drawLine((int)x - size, (int)y + size, (int)x + size, (int)y - size);
	}
}
