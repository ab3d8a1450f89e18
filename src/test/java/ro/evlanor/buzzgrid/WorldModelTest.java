/*
 * Checks WorldModel's rules without a display, calling update frame by frame and reading its
 * fields. Each test starts on an empty level 1 at speed 1 with a seeded random source.
 */
package ro.evlanor.buzzgrid;

import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of play, one frame at a time.
 */
public class WorldModelTest {

	WorldModel m = new WorldModel();

	/**
	 * Level 1 at speed 1, with nothing on it but what a test puts there.
	 */
	@Before
	public void empty_level() {
		// A fixed seed makes node shuffles and roamer turns repeat from run to run.
		BuzzGrid.rng = new Random(1);
		BuzzGrid.set_game_speed((byte) 1);
		m.lives = BuzzGrid.INITIAL_LIVES;
		m.init_level(1, Level.get(1));
		m.prizes.removeAllElements();
		m.traps.removeAllElements();
	}

	/**
	 * Run the world for n frames.
	 */
	void frames( int n ) {
		for ( int i = 0; i < n; i++ ) m.update();
	}

	/**
	 * Put a prize on the x axis and steer the ship east.
	 */
	void prize_and_go_east( int x ) {
		m.prizes.addElement(new Thing(x, 0, WorldModel.PRIZE_SIZE));
		m.ship.facing = 'e';
		m.ship.speed = BuzzGrid.ship_speed;
	}

	@Test
	public void init_level_puts_things_on_distinct_nodes_off_the_start_and_clears_the_last_level() {
		m.roamers.addElement(new Mob(0, 0, WorldModel.ROAMER_SIZE, 'n', 1));
		// A roamer and a death pause are left over, and the next init_level must clear both.
		m.death_timer = 1;
		Level ld = Level.get(Level.MAX);
		m.init_level(Level.MAX, ld);
		assertEquals(ld.map[0][2] * BuzzGrid.RESOLUTION, m.map[0][2]);
		assertEquals(ld.prizes, m.prizes.size());
		assertEquals(ld.traps, m.traps.size());
		assertEquals(ld.target, m.target);
		Vector things = new Vector();
		for ( int i = 0; i < m.prizes.size(); i++ ) things.addElement(m.prizes.elementAt(i));
		for ( int i = 0; i < m.traps.size(); i++ ) things.addElement(m.traps.elementAt(i));
		Vector places = new Vector();
		for ( int i = 0; i < things.size(); i++ ) {
			Thing t = (Thing) things.elementAt(i);
			assertTrue(BuzzGrid.is_on_map(t.x, t.y, m.map));
			assertEquals(0, t.x % BuzzGrid.RESOLUTION);
			assertEquals(0, t.y % BuzzGrid.RESOLUTION);
			assertFalse(places.contains(t.x + "," + t.y));
			places.addElement(t.x + "," + t.y);
		}
		assertFalse(places.contains("0,0"));
		assertEquals(0, m.ship.x);
		assertEquals(0, m.ship.y);
		assertEquals(0, m.ship.speed);
		assertTrue(m.roamers.isEmpty());
		assertEquals(0, m.death_timer, 0);
	}

	@Test
	public void ship_stops_at_the_map_edge() {
		m.ship.facing = 'e';
		m.ship.speed = BuzzGrid.ship_speed;
		// The ship is expected to stop four nodes east, where the next step would leave the map,
		// so move fails and speed drops to 0.
		frames(200);
		assertEquals(4 * BuzzGrid.RESOLUTION, m.ship.x);
		assertEquals(0, m.ship.speed);
	}

	@Test
	public void prize_scores_and_its_countdown_turns_into_a_roamer_that_stays_on_the_map() {
		prize_and_go_east(BuzzGrid.RESOLUTION);
		// A second prize to the west keeps the first from being the last, so the level does not
		// complete.
		m.prizes.addElement(new Thing(-BuzzGrid.RESOLUTION, 0, WorldModel.PRIZE_SIZE));
		frames(BuzzGrid.RESOLUTION / BuzzGrid.ship_speed);
		assertEquals(1, m.prizes.size());
		assertEquals(WorldModel.PRIZE_POINTS, m.score);
		assertEquals(m.score, m.high_score);
		assertEquals(Level.get(1).target - 1, m.target);
		assertEquals("+" + WorldModel.PRIZE_POINTS, ((Explosion) m.explosions.elementAt(0)).text);
		assertEquals(1, m.roamer_queue.size());

		// The same wait outlasts the roamer's countdown, so the queued roamer is out by then.
		frames(BuzzGrid.EXPLOSION_DURATION * BuzzGrid.FPS);
		assertTrue(m.explosions.isEmpty());
		assertTrue(m.roamer_queue.isEmpty());
		Mob roamer = (Mob) m.roamers.elementAt(0);
		int moves = 0;
		for ( int i = 0; i < 400; i++ ) {
			int x = roamer.x;
			int y = roamer.y;
			m.update();
			if ( roamer.x != x || roamer.y != y ) moves++;
			assertTrue(BuzzGrid.is_on_map(roamer.x, roamer.y, m.map));
		}
		// At each node the roamer tries directions from a random start until one moves, and the
		// test expects it to move in all 400 frames.
		assertEquals(400, moves);
	}

	@Test
	public void last_prize_completes_the_level_and_the_next_one_adds_a_life() {
		prize_and_go_east(0);
		frames(1);
		// Collision runs after update's timer check, so the full LEVEL_TIMEOUT is still left after
		// this frame.
		assertEquals(BuzzGrid.LEVEL_TIMEOUT, m.level_timer, 0.001);
		int x = m.ship.x;
		frames(BuzzGrid.LEVEL_TIMEOUT * BuzzGrid.FPS - 2);
		// The world is frozen: the ship keeps its x although its speed is set.
		assertEquals(x, m.ship.x);
		assertEquals(1, m.getLevel());
		frames(3);
		assertEquals(2, m.getLevel());
		assertEquals(BuzzGrid.INITIAL_LIVES + BuzzGrid.LIVES_PER_LEVEL, m.lives);
	}

	@Test
	public void trap_costs_one_life_per_death_and_no_lives_end_the_game() {
		m.traps.addElement(new Thing(0, 0, WorldModel.TRAP_SIZE));
		// crash stops after the first hit once death_timer is set, so only one of the two traps
		// goes.
		m.traps.addElement(new Thing(0, 0, WorldModel.TRAP_SIZE));
		frames(1);
		assertEquals(BuzzGrid.INITIAL_LIVES - 1, m.lives);
		assertEquals(1, m.traps.size());
		assertEquals(BuzzGrid.DEATH_TIMEOUT, m.death_timer, 0.001);
		frames(BuzzGrid.DEATH_TIMEOUT * BuzzGrid.FPS - 2);
		assertEquals(BuzzGrid.INITIAL_LIVES - 1, m.lives);
		// After the pause the ship still sits on the second trap and crashes again.
		frames(3);
		assertEquals(0, m.lives);
		assertEquals(1, m.getLevel());
		frames(BuzzGrid.DEATH_TIMEOUT * BuzzGrid.FPS + 1);
		// With no lives left, the end of this pause sets the level to 0.
		assertEquals(0, m.getLevel());
	}

	@Test
	public void the_game_ends_after_the_last_level() {
		m.init_level(Level.MAX, Level.get(Level.MAX));
		m.level_complete();
		// After the last level, the pause ends the game instead of loading another level.
		frames(BuzzGrid.LEVEL_TIMEOUT * BuzzGrid.FPS + 1);
		assertEquals(0, m.getLevel());
	}

}
