package ro.evlanor.buzzgrid;

import java.util.Random;
import java.util.Vector;

/**
 * Shared symbolic constants and static functions.
 */

public class BuzzGrid {

	/**
	 * Distance in map units between neighbouring grid lines.
	 */
	public static final int RESOLUTION = 1200;

	/**
	 * Game speed is measured in FPS.
	 */
	public static final byte FPS = 20;	// 50ms per frame

	/**
	 * Duration of explosions.
	 */
	public static final byte EXPLOSION_DURATION = 3;

	/**
	 * Duration of death throes.
	 */
	public static final byte DEATH_TIMEOUT = 3;

	/**
	 * Duration of map transitions.
	 */
	public static final byte LEVEL_TIMEOUT = 3;

	/**
	 * Starting number of lives.
	 */
	public static final byte INITIAL_LIVES = 2;

	/**
	 * Extra lives gained per level.
	 */
	public static final byte LIVES_PER_LEVEL = 1;

	/**
	 * Maximum game speed. There are 5 speeds.
	 */
	public static final byte MAX_GAME_SPEED = 5;

	/**
	 * Valid directions.
	 */
	public static final char[] DIRECTIONS = { 'n', 's', 'e', 'w' };

	/**
	 * Ship speed in map units per frame.
	 */
	public static byte ship_speed = 48;

	/**
	 * Roamer speed in map units per frame.
	 */
	public static byte roamer_speed = 30;

	/**
	 * Delay between spawning of roamers.
	 */
	public static byte roamer_timer = 3;

	/**
	 * Random number generator.
	 */
	public static Random rng = new Random();

	/**
	 * Set ship and roamer parameters for a game speed from 1 to 5.
	 */
	public static void set_game_speed(byte gs) {
		// Any value outside 1..5 throws, so a stored speed must already be range-checked before
		// this call.
		switch ( gs ) {
			case 1:
				ship_speed = 48;
				roamer_speed = 30;
				roamer_timer = 3;
				break;
			case 2:
				ship_speed = 60;
				roamer_speed = 40;
				roamer_timer = 3;
				break;
			case 3:
				ship_speed = 75;
				roamer_speed = 50;
				roamer_timer = 2;
				break;
			case 4:
				ship_speed = 100;
				roamer_speed = 60;
				roamer_timer = 2;
				break;
			case 5:
				ship_speed = 120;
				roamer_speed = 80;
				roamer_timer = 1;
				break;
			default:
				throw new IllegalArgumentException("Bad game speed: " + gs);
		}
	}

	/**
	 * Returns whether a point belongs to a map made of one or more rectangles.
	 */
	public static boolean is_on_map ( int px, int py, int[][] map ) {
		byte i;

		// Rectangle bounds are inclusive on all four edges, so a point on a shared border matches
		// whichever rectangle comes first.
		for ( i = 0; i < map.length; i++ )
			if ( px >= map[i][0] && py >= map[i][1]
					&& px <= map[i][2] && py <= map[i][3] ) return true;

		return false;
	}

	/**
	 * Randomize a vector.
	 */
	public static void shuffle( Vector v ) {
		// Walks k down from the last index, swapping element k with a randomly chosen index
		// from 0 to k, itself included.
		int k = v.size() - 1;
		int i;
		Object o;

		while ( k > 0 ) {
			i = rng.nextInt(k+1);
			o = v.elementAt(i);
			v.setElementAt(v.elementAt(k), i);
			v.setElementAt(o, k);
			k--;
		}
	}

	/**
	 * Returns de-duped vector of arrays, preserving order.
	 * Uses O(n2) algorithm; don't pass vectors with more than a few hundred elements.
	 */
	public static Vector unique ( Vector v ) {
		// Vectors of size 0 or 1 come back as the same instance, not a copy; larger ones return a
		// new Vector.
		if ( v.size() <= 1 ) return v;
		Vector result = new Vector();
		result.addElement(v.elementAt(0));

		for ( int i = 1; i < v.size(); i++ )
			if ( index_of(result, v.elementAt(i)) == -1 )
				result.addElement(v.elementAt(i));

		return result;
	}

	/**
	 * Like Vector.indexOf, but compares int arrays by content.
	 */
	private static int index_of ( Vector v, Object o ) {
		for ( int i = 0; i < v.size(); i++ ) {
			Object e = v.elementAt(i);
			if ( e instanceof int[] && o instanceof int[] ) {
				int[] a = (int[]) e;
				int[] b = (int[]) o;
				// Arrays of different length never match, even if one is a prefix of the other.
				if ( a.length != b.length ) continue;
				int j = 0;
				while ( j < a.length && a[j] == b[j] ) j++;
				if ( j == a.length ) return i;
			} else if ( e == null ? o == null : e.equals(o) ) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns vector of nodes located inside the given rectangle.
	 */
	public static Vector collect_nodes ( int x1, int y1, int x2, int y2 ) {
		Vector v = new Vector();
		// Grid indices are inclusive and scaled to map units; for example 0..1 by 0..1 gives four
		// nodes, at 0 and 1200 on each axis.
		for ( int x = x1; x <= x2; x++ )
			for ( int y = y1; y <= y2; y++ )
				v.addElement( new int[] { x * RESOLUTION, y * RESOLUTION } );
		return v;
	}
	
	/**
	 * Returns vector of unique nodes in a map defined by multiple rectangles.
	 * Each rectangle is x1, y1, x2, y2.
	 */
	public static Vector unique_nodes ( int[][] map ) {
		Vector v = new Vector();

		// Rectangles that overlap or touch share nodes, so the merged list is de-duplicated before
		// returning.
		for ( int i = 0; i < map.length; i++ ) {
			Vector w = collect_nodes(map[i][0], map[i][1], map[i][2], map[i][3]);
			for ( int j = 0; j < w.size(); j++ ) v.addElement(w.elementAt(j));
		}

		return unique(v);
	}

}
