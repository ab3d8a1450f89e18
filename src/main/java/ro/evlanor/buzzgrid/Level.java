/*
 * Builds each level's layout and counts on demand: get returns a fresh Level with the playfield
 * rectangles and the prize, trap and target numbers for levels 1 to 7. Each map row is x1, y1, x2,
 * y2, with x1 <= x2 and y1 <= y2 in every case here. Rows may overlap, as the centre square and
 * the corner squares of level 2 do.
 */
package ro.evlanor.buzzgrid;

/**
 * Data structure used to encapsulate difficulty.
 */

public class Level {

	/**
	 * Area of playfield.
	 */
	public int[][] map;

	/**
	 * Prize and trap counts and the level target.
	 */
	public byte prizes;
	public byte traps;
	public byte target;

	/**
	 * Level factory, for levels 1 to MAX.
	 */
	public static final byte MAX = 7;	// highest level implemented 
	/**
	 * Every call allocates new arrays, so a caller may change the returned Level without affecting
	 * later calls; any number outside 1 to MAX, 0 included, throws IllegalArgumentException.
	 */
	public static Level get( int level ) {
		Level ld = new Level();
		switch ( level ) {
			case 1:
				ld.map = new int[][] {
					{ -4, -4, 4, 4 }
				};
				ld.prizes = 16;
				ld.traps = 16;
				// In every level the prize and trap counts are equal and the target is below the
				// prize count.
				ld.target = 12;
				break;
			case 2:
				ld.map = new int[][] {
					{ -3, -3, 3, 3 },
					{ -5, -5, -1, -1 },
					{ 1, 1, 5, 5 },
					{ -5, 1, -1, 5 },
					{ 1, -5, 5, -1 }
				};
				ld.prizes = 20;
				ld.traps = 20;
				ld.target = 15;
				break;
			case 3:
				ld.map = new int[][] {
					{ -1, -5, 1, 5 },
					{ -5, -5, -3, 5 },
					{ 3, -5, 5, 5 },
					{ -5, -1, 5, 1 },
					{ -5, -5, 5, -3 },
					{ -5, 3, 5, 5 }
				};
				ld.prizes = 23;
				ld.traps = 23;
				ld.target = 17;
				break;
			case 4:
				ld.map = new int[][] {
					{ -7, -2, -3, 2 },
					{ -2, -7, 2, -3 },
					{ 3, -2, 7, 2 },
					{ -2, 3, 2, 7 },
					{ -3, -1, 3, 1 },
					{ -1, -3, 1, 3 }
				};
				ld.prizes = 24;
				ld.traps = 24;
				ld.target = 18;
				break;
			case 5:
				ld.map = new int[][] {
					{ -3, -3, 3, 3 },
					{ -6, -2, 6, 2 },
					{ -8, -1, 8, 1 },
					{ -2, -6, 2, 6 },
					{ -1, -8, 1, 8 }
				};
				ld.prizes = 27;
				ld.traps = 27;
				ld.target = 21;
				break;
			case 6:
				ld.map = new int[][] {
					{ -2, -2, 2, 2 },
					{ -6, -2, -2, 10 },
					{ 2, -2, 6, 10 },
					{ -2, 6, 2, 10 }
				};
				ld.prizes = 32;
				ld.traps = 32;
				ld.target = 24;
				break;
			case 7:
				ld.map = new int[][] {
					{ -2, -7, 6, -5 },
					{ -6, -4, 2, 0 },
					{ 3, -5, 6, 0 },
					{ -6, 0, -3, 5 },
					{ -2, 0, 6, 4 },
					{ -6, 5, 2, 7 }
				};
				ld.prizes = 33;
				ld.traps = 33;
				ld.target = 25;
				break;
			default:
				throw new IllegalArgumentException("Bad level number");
		}
		return ld;
	}

}
