package pa3k;

public class AngleUtils {
	/**
	 * a - b as a relative angle in (-PI, PI].
	 */
	public static double difference(double a, double b) {
		double d = (a - b) % (2 * Math.PI);
		if (d <= -Math.PI)
			d += 2 * Math.PI;
		else if (d > Math.PI)
			d -= 2 * Math.PI;
		return d;
	}
}
