package ro.evlanor.buzzgrid;

import java.util.Vector;

/**
 * Game state: the map and all that is on it, score, lives and timers.
 */

public class WorldModel {

	/**
	 * Half-widths of things, in map units.
	 */
	static final int SHIP_SIZE = 300;
	static final int PRIZE_SIZE = 200;
	static final int TRAP_SIZE = 200;
	static final int ROAMER_SIZE = 250;

	/**
	 * Points for a prize at game speed 1.
	 */
	static final int PRIZE_POINTS = 10;

	/**
	 * Seconds per frame.
	 */
	static final float FRAME = 1F / BuzzGrid.FPS;

	/**
	 * How far explosion text floats up each frame, in map units.
	 */
	static final int EXPLOSION_RISE = BuzzGrid.RESOLUTION / BuzzGrid.FPS / 2;

	/**
	 * Scores and lives.
	 */
	int high_score = 0;
	int score = 0;
	int lives = 0;

	/**
	 * The player, and what is on the map with it.
	 */
	Mob ship;
	Vector prizes = new Vector();
	Vector traps = new Vector();
	Vector roamer_queue = new Vector();
	Vector roamers = new Vector();
	Vector explosions = new Vector();

	/**
	 * Rectangles x1, y1, x2, y2 in map units.
	 */
	int[][] map;

	/**
	 * Nodes of the map, where roamers appear.
	 */
	Vector nodes;

	/**
	 * Prizes still to collect before the level may be skipped.
	 */
	int target;

	/**
	 * Seconds left of the level-complete and death pauses.
	 */
	float level_timer = 0;
	float death_timer = 0;

	/**
	 * Current level; 0 when no game is running.
	 */
	private int level = 0;

	/**
	 * From 1 to BuzzGrid.MAX_GAME_SPEED.
	 */
	private byte game_speed = 1;

	/**
	 * Returns the game speed.
	 */
	public byte getGameSpeed() {
		return game_speed;
	}

	/**
	 * Set the game speed, kept within 1..BuzzGrid.MAX_GAME_SPEED.
	 */
	public void setGameSpeed( int gs ) {
		// The value is clamped before the cast, so the byte never wraps.
		game_speed = (byte) Math.max(1, Math.min(BuzzGrid.MAX_GAME_SPEED, gs));
	}

	/**
	 * Returns the current level, or 0 once the game is over.
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Lay out level n: scale its map, scatter prizes and traps, put the ship at the start.
	 */
	public void init_level( int n, Level ld ) {
		level = n;
		// The scaled copy leaves the level data in its own units, so Level.get can be laid out
		// again.
		map = new int[ld.map.length][4];
		for ( int i = 0; i < map.length; i++ )
			for ( int j = 0; j < 4; j++ )
				map[i][j] = ld.map[i][j] * BuzzGrid.RESOLUTION;
		nodes = BuzzGrid.unique_nodes(ld.map);

		// The ship starts at 0,0, so nothing is put there.
		Vector free = new Vector();
		for ( int i = 0; i < nodes.size(); i++ ) {
			int[] node = (int[]) nodes.elementAt(i);
			if ( node[0] != 0 || node[1] != 0 ) free.addElement(node);
		}
		BuzzGrid.shuffle(free);
		prizes.removeAllElements();
		traps.removeAllElements();
		// free must hold at least prizes + traps nodes, or elementAt throws. Each index is used
		// once, so no two things share an entry of free.
		for ( int i = 0; i < ld.prizes + ld.traps; i++ ) {
			int[] node = (int[]) free.elementAt(i);
			if ( i < ld.prizes )
				prizes.addElement(new Thing(node[0], node[1], PRIZE_SIZE));
			else
				traps.addElement(new Thing(node[0], node[1], TRAP_SIZE));
		}

		target = ld.target;
		ship = new Mob(0, 0, SHIP_SIZE, 'n', 0);
		roamer_queue.removeAllElements();
		roamers.removeAllElements();
		explosions.removeAllElements();
		level_timer = 0;
		// Clearing the timers keeps a pause from the last level from carrying into this one.
		death_timer = 0;
	}

	/**
	 * Start the level-complete pause; the next level follows it.
	 */
	public void level_complete() {
		level_timer = BuzzGrid.LEVEL_TIMEOUT;
	}

	/**
	 * Advance the world by one frame.
	 */
	public void update() {
		// The world holds still while LEVEL COMPLETE shows.
		if ( level_timer > 0 ) {
			// Nothing moves, collides or fades until this pause ends.
			level_timer -= FRAME;
			if ( level_timer <= 0 ) {
				// Level 0 after the last level is what getLevel reports as the game being over.
				if ( level >= Level.MAX ) {
					level = 0;
				} else {
					// Lives are added before init_level, which leaves lives alone.
					lives += BuzzGrid.LIVES_PER_LEVEL;
					init_level(level + 1, Level.get(level + 1));
				}
			}
			return;
		}

		if ( death_timer > 0 ) {
			death_timer -= FRAME;
			// The world keeps running during the death pause. The game ends only when the pause
			// runs out with no lives left, so the last ZAP is seen.
			if ( death_timer <= 0 && lives <= 0 ) level = 0;
		}

		// The ship neither moves nor is hit once the game is over.
		if ( lives > 0 && ship.speed > 0 && !ship.move(map) ) ship.speed = 0;
		updateRoamers();
		if ( lives > 0 ) collide();

		// Going backwards keeps removals from skipping the next element.
		for ( int i = explosions.size() - 1; i >= 0; i-- ) {
			Explosion e = (Explosion) explosions.elementAt(i);
			e.age += FRAME;
			e.y += EXPLOSION_RISE;
			if ( e.age >= BuzzGrid.EXPLOSION_DURATION ) explosions.removeElementAt(i);
		}
	}

	/**
	 * Count down pending roamers, then move the roamers; each picks a direction at every node.
	 */
	void updateRoamers() {
		for ( int i = roamer_queue.size() - 1; i >= 0; i-- ) {
			Countdown c = (Countdown) roamer_queue.elementAt(i);
			c.timer -= FRAME;
			if ( c.timer <= 0 ) {
				roamer_queue.removeElementAt(i);
				// A new roamer always starts on a node, so it picks its direction on its first
				// move.
				roamers.addElement(new Mob(c.x, c.y, ROAMER_SIZE, 'n', BuzzGrid.roamer_speed));
			}
		}

		// Roamer speeds divide RESOLUTION, so every roamer stops exactly on each node it passes.
		for ( int i = 0; i < roamers.size(); i++ ) {
			Mob r = (Mob) roamers.elementAt(i);
			if ( r.x % BuzzGrid.RESOLUTION == 0 && r.y % BuzzGrid.RESOLUTION == 0 ) {
				// Starting from a random direction, the others are tried in order. If none can
				// move, the roamer keeps the last facing tried and stays put this frame.
				int d = BuzzGrid.rng.nextInt(BuzzGrid.DIRECTIONS.length);
				for ( int j = 0; j < BuzzGrid.DIRECTIONS.length; j++ ) {
					r.facing = BuzzGrid.DIRECTIONS[(d + j) % BuzzGrid.DIRECTIONS.length];
					if ( r.move(map) ) break;
				}
			} else {
				// Between nodes the current facing is kept. Its move cannot fail there while the
				// roamer stays on a map rectangle.
				r.move(map);
			}
		}
	}

	/**
	 * Collect the prizes the ship touches; crash into a trap or roamer unless already dying.
	 */
	void collide() {
		// Backwards for the same reason as the explosions: a prize is removed in the loop.
		for ( int i = prizes.size() - 1; i >= 0; i-- ) {
			Thing p = (Thing) prizes.elementAt(i);
			if ( !ship.touches(p) ) continue;
			prizes.removeElementAt(i);
			// Points scale with game speed. For example, speed 5 gives 50 points.
			int points = PRIZE_POINTS * game_speed;
			score += points;
			// The high score is raised at once, so quitting mid-game keeps it.
			if ( score > high_score ) high_score = score;
			explosions.addElement(new Explosion(p.x, p.y, "+" + points));
			target--;
			// The roamer's node is any node, which may be the start or where the ship is.
			int[] node = (int[]) nodes.elementAt(BuzzGrid.rng.nextInt(nodes.size()));
			roamer_queue.addElement(new Countdown(BuzzGrid.roamer_timer, node[0], node[1]));
			// This fires only when the last prize goes, so level_complete runs once per level.
			if ( prizes.isEmpty() ) level_complete();
		}
		// Traps are checked before roamers. One hit sets death_timer and stops the roamer check
		// too.
		crash(traps);
		crash(roamers);
	}

	/**
	 * Remove the first thing of v that the ship touches, and lose a life for it.
	 */
	void crash( Vector v ) {
		// Checking death_timer allows at most one crash per frame and none during a death pause,
		// as long as DEATH_TIMEOUT is positive. That is also why i need not step back after the
		// removal.
		for ( int i = 0; i < v.size() && death_timer <= 0; i++ ) {
			Thing t = (Thing) v.elementAt(i);
			if ( !ship.touches(t) ) continue;
			v.removeElementAt(i);
			explosions.addElement(new Explosion(t.x, t.y, "ZAP!"));
			// Lives can reach 0 here. Level 0 waits for the death pause in update.
			lives--;
			death_timer = BuzzGrid.DEATH_TIMEOUT;
		}
	}

}
