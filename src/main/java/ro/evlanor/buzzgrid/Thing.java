package ro.evlanor.buzzgrid;

/**
 * Something on the map: a prize, a trap, or a Mob.
 */

public class Thing {

	/**
	 * Position of the centre and half the width, in map units.
	 */
	int x;
	int y;
	final int size;

	/**
	 * Put it somewhere.
	 */
	Thing( int x, int y, int size ) {
		this.x = x;
		this.y = y;
		this.size = size;
	}

	/**
	 * Returns whether this thing overlaps another.
	 */
	boolean touches( Thing t ) {
		// The comparison is strict, so edges that only meet do not touch. For example, sizes 300
		// and 200 touch only when the centres are under 500 apart on both axes.
		return Math.abs(x - t.x) < size + t.size && Math.abs(y - t.y) < size + t.size;
	}

}
