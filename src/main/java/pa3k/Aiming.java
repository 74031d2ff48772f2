package pa3k;

/**
 * One side's aim: the heading a bullet is most likely fired along, and how often such bullets
 * hit, possibly hit (another bullet or robot) and missed.
 */
public abstract class Aiming {
	protected int hits = 0;
	protected int possibleHits = 0;
	protected int misses = 0;
	
	public abstract double getAim(BulletTracking b);
	
	public void hit(BulletTracking b) {
		hits++;
	}
	
	public void possibleHit(BulletTracking b) {
		possibleHits++;
	}
	
	public void miss(BulletTracking b) {
		misses++;
	}
	
	public void dumpStats() {
		Log.log(1, "  hits: " + hits + ", possible hits: " + possibleHits + ", misses: " + misses);
	}
}
