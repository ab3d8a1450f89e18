package ro.evlanor.buzzgrid;

/**
 * Text that floats up from where something happened, then fades.
 */

public class Explosion {

	/**
	 * Position in map units.
	 */
	int x;
	/**
	 * Map y grows northward, so adding to y makes the text float up the screen.
	 */
	int y;

	/**
	 * Seconds since it appeared.
	 */
	float age = 0;

	/**
	 * What it says.
	 */
	final String text;

	/**
	 * Make some noise.
	 */
	Explosion( int x, int y, String text ) {
		this.x = x;
		this.y = y;
		this.text = text;
	}

}
