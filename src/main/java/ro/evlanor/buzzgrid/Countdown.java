package ro.evlanor.buzzgrid;

/**
 * A pending roamer spawn: time left and position.
 */

public class Countdown {

	/**
	 * Seconds left before the roamer appears; drawn truncated to an int.
	 */
	float timer;
	final int x;
	final int y;

	/**
	 * Make time and space.
	 */
	Countdown( float timer, int x, int y ) {
		this.timer = timer;
		this.x = x;
		this.y = y;
	}

}
