package ro.evlanor.buzzgrid;

/**
 * A Thing that moves: the ship or a roamer.
 */

public class Mob extends Thing {

	/**
	 * One of BuzzGrid.DIRECTIONS.
	 */
	char facing;

	/**
	 * Map units per frame; 0 when stopped.
	 */
	int speed;

	/**
	 * Put it somewhere, facing some way.
	 */
	Mob( int x, int y, int size, char facing, int speed ) {
		super(x, y, size);
		this.facing = facing;
		this.speed = speed;
	}

	/**
	 * Take one step in the facing direction, if that step stays on the map.
	 * Returns whether it moved.
	 */
	boolean move( int[][] map ) {
		// Map y grows northward.
		int nx = x;
		int ny = y;
		// Any other facing, or speed 0, leaves the position unchanged. The result then depends
		// only on whether the Mob is already on the map.
		switch ( facing ) {
			case 'n': ny += speed; break;
			case 's': ny -= speed; break;
			case 'e': nx += speed; break;
			case 'w': nx -= speed; break;
		}
		// A step that would leave the map is refused whole, not shortened. The Mob stays where it
		// was.
		if ( !BuzzGrid.is_on_map(nx, ny, map) ) return false;
		x = nx;
		y = ny;
		return true;
	}

}
