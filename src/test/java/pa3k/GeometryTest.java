/*
 * Checks two helpers: adjustForWalls keeps a point's distance from its origin, and difference
 * wraps into (-PI, PI].
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeometryTest {
	@Test
	public void adjustForWallsKeepsPointsOnTheField() {
		Position.fieldWidth = 800;
		Position.fieldHeight = 600;
		// 80 ahead of a robot heading for the left wall
		Position origin = new Position(50, 300), stick = new Position(origin);
		// sin(1.5 PI + 0.2) is about -0.98, so x lands near -28, off the field, and must be turned
		// back in.
		stick.modify(1, 80, 1.5 * Math.PI + 0.2);
		assertTrue(stick.adjustForWalls(origin, 1, null, 0));
		assertTrue(stick.onField(Position.WALL_MARGIN));
		assertEquals(80, origin.distance(stick), 1e-9);
		Position inside = new Position(400, 300);
		assertFalse(inside.adjustForWalls(origin, 1, null, 0));
		assertEquals(400, inside.x, 0);
		assertEquals(300, inside.y, 0);
	}
	
	@Test
	public void differenceIsRelative() {
		assertEquals(0.2, AngleUtils.difference(0.1, 2 * Math.PI - 0.1), 1e-9);
		assertEquals(-0.2, AngleUtils.difference(2 * Math.PI - 0.1, 0.1), 1e-9);
		// 0 - PI is -PI, which is not in range, so adding 2 PI gives PI.
		assertEquals(Math.PI, AngleUtils.difference(0, Math.PI), 1e-9);
	}
}
