package ro.evlanor.buzzgrid;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * Game manager: screens, commands and the game loop.
 */

public class Game extends MIDlet implements CommandListener {

	/**
	 * Game state and screens.
	 */
	WorldModel model;
	TitleScreen title_screen;
	GameScreen game_screen;

	/**
	 * Command prompts.
	 */
	private Command about_cmd = new Command("About", "About Buzz Grid", Command.HELP, 10);
	private Command reset_cmd = new Command("Reset", "Reset high score", Command.SCREEN, 10);
	private Command exit_cmd = new Command("Exit", Command.EXIT, 10);
	Form about_screen;
	private StringItem instructions;
	private StringItem author_link;
	private Alert web_fail;
	private Command visit_website_cmd;
	private Command close_about_cmd;
	private Command pause_cmd;
	private Command quit_cmd;

	/**
	 * Drives the game loop; null while paused or stopped. Guarded by this Game's lock, because
	 * the loop stops it on the timer thread while Pause and Quit stop it on the UI thread.
	 */
	Timer timer = null;
	/**
	 * A TimerTask cannot be scheduled twice, so initGameLoop must build a new one before every
	 * schedule.
	 */
	private TimerTask game_loop = null;	// do not forget to make fresh copy

	/**
	 * Prep work: build the title screen and show it.
	 */
	public Game() {
		model = new WorldModel();
		title_screen = new TitleScreen(this);
		title_screen.addCommand(about_cmd);
		title_screen.addCommand(reset_cmd);
		title_screen.addCommand(exit_cmd);
		title_screen.setCommandListener(this);

		Display.getDisplay(this).setCurrent(title_screen);
	}

	/**
	 * Do nothing.
	 */
	public void startApp() {}

	/**
	 * Stop the timer and show the game as paused.
	 */
	public synchronized void pauseApp() {
		// A null timer means the game is already paused or not running, so there is nothing to
		// cancel.
		if ( timer != null ) {
			timer.cancel();
			timer = null;
			game_screen.game_paused = true;
			game_screen.repaint();
		}
	}

	/**
	 * Do nothing.
	 */
	public void destroyApp(boolean b) {}

	/**
	 * Self-explanatory.
	 */
	public synchronized void commandAction(Command c, Displayable d) {
		if ( c == exit_cmd ) {
			notifyDestroyed();
		} else if ( c == reset_cmd ) {
			model.high_score = 0;
			title_screen.repaint();
		} else if ( c == pause_cmd ) {
			// Resuming needs a fresh task as well as a fresh Timer, because a cancelled Timer
			// cannot be reused.
			if ( timer == null ) {
				initGameLoop();
				timer = new Timer();
				timer.schedule(
					game_loop,
					0L,
					1000 / BuzzGrid.FPS
				);
				game_screen.game_paused = false;
			} else {
				timer.cancel();
				timer = null;
				game_screen.game_paused = true;
				game_screen.repaint();
			}
		} else if ( c == quit_cmd ) {
			// Timer may already be null if the game was paused before quitting.
			if ( timer != null ) {
				timer.cancel();
				timer = null;
			}
			Display.getDisplay(this).setCurrent(title_screen);
		} else if ( c == about_cmd ) {
			initAboutScreen();
			Display.getDisplay(this).setCurrent(about_screen);
		} else if ( c == visit_website_cmd ) {
			try {
				platformRequest("http://game-site.example/");
			} catch (ConnectionNotFoundException e) {
				Display.getDisplay(this).setCurrent(web_fail);
			}
		} else if ( c == close_about_cmd ) {
			Display.getDisplay(this).setCurrent(title_screen);
		}
	}

	/**
	 * Prepare and start game.
	 */
	public synchronized void start() {
		// The game speed must be applied before the level starts, because ship and roamer speeds
		// are read from BuzzGrid.
		model.lives = BuzzGrid.INITIAL_LIVES;
		model.score = 0;
		BuzzGrid.set_game_speed(model.getGameSpeed());
		model.init_level(1, Level.get(1));
		// the loop repaints the game screen, so it must exist first
		initGameScreen();
		game_screen.game_paused = false;
		initGameLoop();
		timer = new Timer();
		timer.schedule(
			game_loop,
			0L,
			1000 / BuzzGrid.FPS
		);
		Display.getDisplay(this).setCurrent(game_screen);
	}

	public void initAboutScreen() {
		// The about screen is built once and reused on later visits.
		if ( about_screen != null ) return;

		about_screen = new Form("About Buzz Grid");

		instructions = new StringItem("How to play", "Collect the green bubbles; don't get zapped. Easy!");
		author_link = new StringItem("Author", "Jane Doe", StringItem.HYPERLINK);
		visit_website_cmd = new Command("Website", "Visit website", Command.SCREEN, 10);
		close_about_cmd = new Command("Back", Command.BACK, 10);
		about_screen.addCommand(visit_website_cmd);
		about_screen.addCommand(close_about_cmd);
		about_screen.setCommandListener(this);
		about_screen.append(instructions);
		about_screen.append(author_link);

		web_fail = new Alert("Failure", "Can't open webpage", null, AlertType.ERROR);
	}

	public void initGameScreen() {
		// Built once; later games reuse the same canvas and commands.
		if ( game_screen != null ) return;

		game_screen = new GameScreen(model);

		pause_cmd = new Command("Pause", Command.STOP, 5);
		quit_cmd = new Command("Quit", Command.BACK, 10);
		game_screen.addCommand(pause_cmd);
		game_screen.addCommand(quit_cmd);
		game_screen.setCommandListener(this);
}

	public void initGameLoop() {
		game_loop = new TimerTask() {
			public void run() {
				model.update();
				game_screen.repaint();
				// Level 0 marks the end of the game, so the loop stops its own timer, unless Pause
				// or Quit already has, and goes back to the title.
				if ( model.getLevel() == 0 ) {
					synchronized (Game.this) {
						if ( timer != null ) {
							timer.cancel();
							timer = null;
						}
					}
					showTitleScreen();
				}
			}
		};
	}

	public void showTitleScreen () {
		Display.getDisplay(this).setCurrent(title_screen);
	}

}
