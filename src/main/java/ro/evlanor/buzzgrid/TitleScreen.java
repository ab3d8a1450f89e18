package ro.evlanor.buzzgrid;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas shown at the start and between games: name, high score and game speed.
 */

public class TitleScreen extends Canvas {

	final Game game;
	final Font title_font;
	final Font text_font;

	/**
	 * Prep work.
	 */
	TitleScreen( Game g ) {
		game = g;
		title_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		text_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	/**
	 * Paint the name, the high score, the speed and how to start.
	 */
	protected void paint( Graphics g ) {
		int cx = getWidth() / 2;
		int y = getHeight() / 3;
		int line = text_font.getHeight();
		g.setColor(0x000000);
		// Paint must cover the whole canvas, so the previous contents are cleared first.
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x00FFFF);
		g.setFont(title_font);
		// With the BOTTOM anchor the title sits just above y, and the lines below hang from y.
		g.drawString("Buzz Grid", cx, y, Graphics.BOTTOM | Graphics.HCENTER);
		g.setColor(0x00FF00);
		g.setFont(text_font);
		g.drawString("High score: " + game.model.high_score, cx, y + line, Graphics.TOP | Graphics.HCENTER);
		// Three line heights down leaves an empty line between the score and the speed.
		g.drawString("Speed: < " + game.model.getGameSpeed() + " >", cx, y + line * 3, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Left and right change speed", cx, y + line * 4, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Press fire to start", cx, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * Left and right change the game speed; fire starts a game.
	 */
	protected void keyPressed( int key ) {
		// Game actions map each device's own key codes, so arrows and fire work on any keypad.
		switch ( getGameAction(key) ) {
			case Canvas.LEFT:
				// setGameSpeed clamps, so pressing left at speed 1 keeps 1, and only the redraw
				// shows the change.
				game.model.setGameSpeed(game.model.getGameSpeed() - 1);
				repaint();
				break;
			case Canvas.RIGHT:
				game.model.setGameSpeed(game.model.getGameSpeed() + 1);
				repaint();
				break;
			case Canvas.FIRE:
				game.start();
		}
	}

}
