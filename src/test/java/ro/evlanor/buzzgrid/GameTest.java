/*
 * Drives the Game MIDlet end to end inside MicroEmulator's Headless host, pressing keys and
 * choosing commands through its DisplayAccess. One running MIDlet is shared by the tests, so each
 * starts at the title screen and @After quits any game left open. Helpers wait for the display
 * thread with sync and for the game loop with wait_for before asserting.
 */
package ro.evlanor.buzzgrid;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;

/**
 * Jobs of the MIDlet, run in MicroEmulator's Headless host and driven through its display.
 */
public class GameTest {

	Game game;
	DisplayAccess display;

	/**
	 * Start Game in Headless unless it already runs, and show its title screen.
	 */
	@Before
	public void show_title() throws Exception {
		// Headless starts only when no Game is current, as after Exit; otherwise the running
		// MIDlet is reused, keeping the speed and high score that earlier tests left.
		if ( !(MIDletBridge.getCurrentMIDlet() instanceof Game) )
			Headless.main(new String[] { "--usesystemclassloader", Game.class.getName() });
		game = (Game) MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
		sync();
		assertSame(game.title_screen, display.getCurrent());
	}

	/**
	 * Quit a game a test left running.
	 */
	@After
	public void quit_game() throws Exception {
		// game_screen is null until a first game starts.
		if ( game.game_screen != null && display.getCurrent() == game.game_screen ) command("Quit");
	}

	/**
	 * Wait until the display has handled every event put before this call.
	 */
	void sync() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// callSerially runs the marker only after events already queued, so the latch opens once
		// they are handled; five seconds is the limit.
		Display.getDisplay(game).callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	/**
	 * Press the key of a game action on the current canvas; a screen it shows is current after.
	 */
	void key( int action ) throws InterruptedException {
		// getKeyCode maps the game action to this device's key code.
		display.keyPressed(((Canvas) display.getCurrent()).getKeyCode(action));
		sync();
		// A second sync covers work the handler itself queues, such as showing the game screen
		// after FIRE.
		sync();
	}

	/**
	 * Choose the current screen's command with this label, as the phone's soft keys do.
	 */
	void command( String label ) throws InterruptedException {
		Vector commands = display.getCurrentUI().getCommandsUI();
		for ( int i = 0; i < commands.size(); i++ ) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if ( c.getLabel().equals(label) ) {
				display.commandAction(c, display.getCurrent());
				// Exit ends the MIDlet, so no sync follows it.
				if ( MIDletBridge.getCurrentMIDlet() == game ) sync();
				return;
			}
		}
		fail("no command " + label);
	}

	/**
	 * Wait up to a few seconds for the game's loop to make something true.
	 */
	void wait_for( String what, BooleanSupplier condition ) throws InterruptedException {
		// Up to 200 polls 50 ms apart, about ten seconds.
		for ( int i = 0; i < 200 && !condition.getAsBoolean(); i++ ) Thread.sleep(50);
		assertTrue(what, condition.getAsBoolean());
		sync();
	}

	/**
	 * Pixels that the headless screen shows now.
	 */
	int[] screen() throws InterruptedException {
		sync();
		Image image = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;
	}

	@Test
	public void title_speed_stops_at_one_and_five() throws Exception {
		// Six presses each way overrun the range, so the speed must hold at each end.
		for ( int i = 0; i < 6; i++ ) key(Canvas.LEFT);
		assertEquals(1, game.model.getGameSpeed());
		for ( int i = 0; i < 6; i++ ) key(Canvas.RIGHT);
		assertEquals(BuzzGrid.MAX_GAME_SPEED, game.model.getGameSpeed());
	}

	/**
	 * Choose a speed on the title screen and press fire.
	 */
	void start( int speed ) throws InterruptedException {
		// Speed carries over from earlier tests, so MAX_GAME_SPEED - 1 left presses first bring it
		// to 1; speed - 1 right presses then reach the choice, e.g. one for speed 2.
		for ( int i = 1; i < BuzzGrid.MAX_GAME_SPEED; i++ ) key(Canvas.LEFT);
		for ( int i = 1; i < speed; i++ ) key(Canvas.RIGHT);
		key(Canvas.FIRE);
		assertSame(game.game_screen, display.getCurrent());
	}

	/**
	 * Start a game at top speed with a prize east of the ship, a trap beyond it and one far
	 * prize, then steer east.
	 */
	WorldModel start_with_prize_and_trap_ahead( int lives ) throws InterruptedException {
		start(BuzzGrid.MAX_GAME_SPEED);
		// While paused, the game loop leaves the vectors alone as they are replaced.
		command("Pause");
		WorldModel m = game.model;
		m.prizes.removeAllElements();
		m.traps.removeAllElements();
		m.prizes.addElement(new Thing(BuzzGrid.RESOLUTION, 0, WorldModel.PRIZE_SIZE));
		// The far prize keeps the near one from being the last, which would start the
		// level-complete pause and freeze the ship.
		m.prizes.addElement(new Thing(-BuzzGrid.RESOLUTION, -BuzzGrid.RESOLUTION, WorldModel.PRIZE_SIZE));
		m.traps.addElement(new Thing(3 * BuzzGrid.RESOLUTION, 0, WorldModel.TRAP_SIZE));
		m.lives = lives;
		// Cleared so the high score reflects only this game.
		m.high_score = 0;
		command("Pause");
		// Heading east, the ship meets the prize one node away, then the trap three nodes away.
		key(Canvas.RIGHT);
		return m;
	}

	@Test
	public void fire_starts_a_game_at_the_chosen_speed_and_arrows_steer() throws Exception {
		start(2);
		assertEquals(1, game.model.getLevel());
		key(Canvas.RIGHT);
		assertEquals('e', game.model.ship.facing);
		assertEquals(60, game.model.ship.speed);
		wait_for("ship moves east", () -> game.model.ship.x > 0);
	}

	@Test
	public void game_over_shows_the_title_with_the_new_high_score() throws Exception {
		WorldModel m = start_with_prize_and_trap_ahead(1);
		wait_for("the trap takes the last life", () -> m.lives == 0);
		// The game screen stays up during the death pause.
		assertSame(game.game_screen, display.getCurrent());
		wait_for("the title after game over", () -> display.getCurrent() == game.title_screen);
		assertEquals(0, m.getLevel());
		// One prize at top speed: PRIZE_POINTS times MAX_GAME_SPEED.
		assertEquals(WorldModel.PRIZE_POINTS * BuzzGrid.MAX_GAME_SPEED, m.high_score);
	}

	@Test
	public void fire_skips_the_level_once_the_target_is_met() throws Exception {
		start(1);
		// A met target lets FIRE skip the level by starting the level-complete pause.
		game.model.target = 0;
		key(Canvas.FIRE);
		assertTrue(game.model.level_timer > 0);
		wait_for("level 2", () -> game.model.getLevel() == 2);
		assertEquals(BuzzGrid.INITIAL_LIVES + BuzzGrid.LIVES_PER_LEVEL, game.model.lives);
	}

	@Test
	public void pause_stops_the_game_and_pause_resumes_it() throws Exception {
		start(1);
		command("Pause");
		assertNull(game.timer);
		assertTrue(game.game_screen.game_paused);
		key(Canvas.RIGHT);
		// Arrows are ignored while paused, so the ship stays stopped.
		assertEquals(0, game.model.ship.speed);
		command("Pause");
		assertFalse(game.game_screen.game_paused);
		key(Canvas.RIGHT);
		wait_for("ship moves east", () -> game.model.ship.x > 0);
	}

	@Test
	public void host_pause_pauses_the_game() throws Exception {
		start(1);
		// The host pausing the MIDlet must pause the game as the Pause command does; that command
		// then resumes it with a new timer.
		MIDletBridge.getMIDletAccess(game).pauseApp();
		assertNull(game.timer);
		assertTrue(game.game_screen.game_paused);
		command("Pause");
		assertNotNull(game.timer);
		assertFalse(game.game_screen.game_paused);
	}

	@Test
	public void quit_while_running_keeps_the_high_score() throws Exception {
		WorldModel m = start_with_prize_and_trap_ahead(2);
		wait_for("the prize is collected", () -> m.score > 0);
		command("Quit");
		assertSame(game.title_screen, display.getCurrent());
		assertNull(game.timer);
		assertEquals(m.score, m.high_score);
	}

	@Test
	public void quit_while_paused_then_a_new_game_starts_unpaused() throws Exception {
		start(1);
		command("Pause");
		command("Quit");
		assertSame(game.title_screen, display.getCurrent());
		start(1);
		// The old game's paused state must not carry into the new one.
		assertFalse(game.game_screen.game_paused);
		key(Canvas.UP);
		assertEquals(BuzzGrid.ship_speed, game.model.ship.speed);
	}

	@Test
	public void about_website_and_back() throws Exception {
		// A one-slot array lets the anonymous listener hand back the text the host shows.
		final String[] shown = new String[1];
		Message.addListener(new MessageListener() {
			public void showMessage( int level, String title, String text, Throwable t ) {
				shown[0] = text;
			}
		});
		command("About");
		assertTrue(display.getCurrent() instanceof Form);
		command("Website");
		// Website has the host open the game's address, which Headless reports as a message.
		wait_for("the host shows the address", () -> shown[0] != null && shown[0].indexOf("http://game-site.example/") >= 0);
		command("Back");
		assertSame(game.title_screen, display.getCurrent());
	}

	@Test
	public void reset_high_score_shows_zero_at_once() throws Exception {
		game.model.high_score = 120;
		game.title_screen.repaint();
		int[] before = screen();
		command("Reset");
		assertEquals(0, game.model.high_score);
		// Reset must repaint the title itself for the pixels to change.
		assertFalse("title repainted", Arrays.equals(before, screen()));
	}

	@Test
	public void exit_ends_the_midlet() throws Exception {
		command("Exit");
		// The next test's setup then finds no Game current and starts Headless again.
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	}

}
