package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * Tracing to the robot's console and debug points painted on the battlefield. Messages and
 * points of a level above the level set here are left out.
 */
public class Log {
	public static int level = Integer.getInteger("pa3k.log", 1);
	public static final int POINT_LASTS = 5;
	protected static ArrayList<Point> points = new ArrayList<Point>();
	
	public static void log(int l, String message) {
		if (l <= level)
			System.out.println(message);
	}
	
	public static void paintPoint(int l, Position p, Color color) {
		if (l > level)
			return;
		Point point = new Point(new Position(p));
		point.color = color;
		point.lasts = POINT_LASTS;
		points.add(point);
	}
	
	/**
	 * Draws the kept points; each is drawn on POINT_LASTS paints, then dropped.
	 */
	public static void onPaint(Graphics2D g) {
		for (int i = points.size() - 1; i >= 0; i--) {
			Point point = points.get(i);
			g.setColor(point.color);
			point.p.drawCross(g, 2);
			if (--point.lasts <= 0)
				points.remove(i);
		}
	}
}
