/*
 * Pairs a Position with a color and an int lasts value.
 */
package pa3k;

import java.awt.Color;

class Point {
	Position p;
	int lasts;
	Color color;
	
	public Point(Position p) {
		this.p = p;
	}
}
