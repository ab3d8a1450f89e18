/*
 * Draws the playfield centred on the ship with a HUD over it, and turns key presses into ship
 * heading and speed changes or a level skip, all by reading and writing the shared WorldModel. Map
 * y grows upward, so every render method negates y when converting to screen pixels. paint shifts
 * the origin so the ship lands at the screen centre, lets each render method draw in scaled map
 * space, then shifts back before drawing the HUD. Game repaints this canvas from its timer thread
 * each frame and sets game_paused when it stops or restarts that timer.
 */
package ro.evlanor.buzzgrid;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that draws the playfield and HUD and turns keys into ship moves.
 */

public class GameScreen extends Canvas {

	final WorldModel model;
	/**
	 * Pixels per map unit, set by precalc; every position and size is multiplied by it and
	 * floored.
	 */
	float scale;
	int centerx;
	int centery;
	final Font countdown_font;
	final Font hud_font;
	/**
	 * Height of the HUD font; it sets the height of both HUD bars and lifts explosion text.
	 */
	final int hud_font_size;
	/**
	 * Written by Game when it cancels or restarts the loop timer; while true, keys are ignored and
	 * the HUD shows the pause line.
	 */
	boolean game_paused = false;

	/**
	 * Prep work.
	 */
	GameScreen( WorldModel m ) {
		model = m;
		countdown_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		hud_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		hud_font_size = hud_font.getHeight();
		// Scale and centre depend on the canvas size, so they are computed once here rather than
		// on every frame.
		precalc();
	}

	/**
	 * Precalculate map scale and screen center.
	 */
	public void precalc() {
		// One fifth of the shorter screen side per grid step: on a 240x320 screen, 240 / 1200 *
		// 0.2 = 0.04 pixels per map unit, so a grid step of 1200 units is 48 pixels and about five
		// steps fit across.
		scale = (float) Math.min(getWidth(), getHeight()) / BuzzGrid.RESOLUTION * 0.2F;
		centerx = getWidth() / 2;
		centery = getHeight() / 2;
	}

	/**
	 * Paint the world centered on the ship, then the HUD on top.
	 */
	protected void paint( Graphics g ) {
		// Ship position in pixels; the translate below moves the ship's screen point (pcx, -pcy)
		// to (centerx, centery), so the view follows the ship.
		int pcx = (int) Math.floor(model.ship.x * scale);
		int pcy = (int) Math.floor(model.ship.y * scale);
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.translate(centerx - pcx, centery + pcy);
		// Draw order sets what overlaps what: grid first, then prizes, traps, countdowns and
		// roamers, with the ship and explosions on top.
		renderGrid(g);
		for ( byte i = 0; i < model.prizes.size(); i++ )
			renderPrize(g, (Thing) model.prizes.elementAt(i));
		for ( byte i = 0; i < model.traps.size(); i++ )
			renderTrap(g, (Thing) model.traps.elementAt(i));
		for ( byte i = 0; i < model.roamer_queue.size(); i++ )
			renderCountdown(g, (Countdown) model.roamer_queue.elementAt(i));
		for ( byte i = 0; i < model.roamers.size(); i++ )
			renderRoamer(g, (Mob) model.roamers.elementAt(i));
		// A facing other than these four letters draws no ship.
		switch (model.ship.facing) {
			case 'e': renderShipE(g, model.ship); break;
			case 'n': renderShipN(g, model.ship); break;
			case 's': renderShipS(g, model.ship); break;
			case 'w': renderShipW(g, model.ship); break;
		}
		for ( byte i = 0; i < model.explosions.size(); i++ )
			renderExplosion(g, (Explosion) model.explosions.elementAt(i));
		// Undo the world translation so the HUD is drawn in plain screen coordinates.
		g.translate(-centerx + pcx, -centery - pcy);
		renderHud(g);
	}

	/**
	 * Render map grid.
	 * Each line is cyan with dark blue edges.
	 */
	protected void renderGrid(Graphics g) {
		byte i;
		int x1, y1, x2, y2;
		int px1, py1;

		// Each map rectangle is drawn on its own, so lines shared by overlapping rectangles are
		// drawn more than once.
		for ( i = 0; i < model.map.length; i++ ) {

			x1 = model.map[i][0];
			y1 = model.map[i][1];
			x2 = model.map[i][2];
			y2 = model.map[i][3];
			px1 = (int) Math.floor(x1 * scale);
			py1 = (int) Math.floor(y1 * scale);
			int px2 = (int) Math.floor(x2 * scale);
			int py2 = (int) Math.floor(y2 * scale);

			// Vertical lines run one grid step (RESOLUTION map units) apart from x1 up to x2
			// inclusive; map bounds are in map units here, and each rectangle draws its own lines.
			for ( int x = x1; x <= x2; x += BuzzGrid.RESOLUTION ) {
				int lx = (int) Math.floor(x * scale);
				g.setColor(0x0000FF);
				// Each line is three pixels wide: two blue lines one pixel to either side, then
				// the cyan centre line drawn over them.
				g.drawLine(lx-1, -py1, lx-1, -py2);
				g.drawLine(lx+1, -py1, lx+1, -py2);
				g.setColor(0x00FFFF);
				g.drawLine(lx, -py1, lx, -py2);
			}

			// Horizontal lines are drawn the same way, with y negated because map y grows upward.
			for ( int y = y1; y <= y2; y += BuzzGrid.RESOLUTION ) {
				int ly = (int) Math.floor(y * scale);
				g.setColor(0x0000FF);
				g.drawLine(px1, -(ly-1), px2, -(ly-1));
				g.drawLine(px1, -(ly+1), px2, -(ly+1));
				g.setColor(0x00FFFF);
				g.drawLine(px1, -ly, px2, -ly);
			}

		}

	}

	/**
	 * Render prize: a green bubble with a highlight.
	 */
	protected void renderPrize(Graphics g, Thing prize) {
		int px = (int) Math.floor(prize.x * scale);
		int py = (int) Math.floor(prize.y * scale);
		int ps = (int) Math.floor(prize.size * scale);
		// Outer bubble: a circle of radius ps centred on the prize, because fillArc takes the
		// top-left corner of a box 2ps wide.
		g.setColor(0x00FF00);
		g.fillArc(px - ps, -py - ps, ps * 2, ps * 2, 0, 360);	// full circle = 360
		g.setColor(0x66FF66);
		// Highlight: a circle of radius ps/2 whose centre sits ps/2 above the prize centre; with
		// ps = 12 the bubble is 24 pixels wide and the highlight 12.
		g.fillArc(px - ps / 2, -py - ps, ps, ps, 0, 360);
	}

	/**
	 * Render trap: a red square with a highlight.
	 */
	protected void renderTrap(Graphics g, Thing trap) {
		int px = (int) Math.floor(trap.x * scale);
		int py = (int) Math.floor(trap.y * scale);
		int ps = (int) Math.floor(trap.size * scale);
		g.setColor(0xFF0000);
		// Square of side 2ps centred on the trap.
		g.fillRect(px - ps, -py - ps, ps * 2, ps * 2);
		g.setColor(0xFF6666);
		// Highlight square of side ps, centred across and shifted ps/4 up from the trap centre.
		g.fillRect(px - ps / 2, -py - ps * 3 / 4, ps, ps);
	}

	/**
	 * Render roamer countdown.
	 */
	protected void renderCountdown(Graphics g, Countdown countdown) {
		int cpx = (int) Math.floor(countdown.x * scale);
		int cpy = (int) Math.floor(countdown.y * scale);
		g.setColor(0xFF99FF);
		g.setFont(countdown_font);
		// The timer is truncated to an integer, so 2.7 shows as 2; the text's baseline sits on the
		// spawn point.
		g.drawString(
			String.valueOf((int) countdown.timer),
			cpx,
			-cpy,
			Graphics.BASELINE | Graphics.HCENTER
		);
	}

	/**
	 * Render roamer as two triangles.
	 */
	protected void renderRoamer(Graphics g, Mob roamer) {
		int px = (int) Math.floor(roamer.x * scale);
		int py = (int) Math.floor(roamer.y * scale);
		int ps = (int) Math.floor(roamer.size * scale);
		g.setColor(0xFF9900);
		// Drawing relative to the roamer's own pixel point keeps the triangle coordinates small;
		// the translate after the triangles undoes this.
		g.translate(px, -py);
		// The two triangles meet at the centre, and each is the other reflected through that
		// point.
		g.fillTriangle(ps, -ps, -ps / 2, -ps / 2, 0, 0);
		g.fillTriangle(0, 0, ps / 2, ps / 2, -ps, ps); 
		g.translate(-px, py);
	}

	/**
	 * Render ship facing north; only outlined while dying.
	 * Hidden when the game is over or between levels.
	 */
	protected void renderShipN(Graphics g, Mob ship) {
		// No ship is drawn after the last life is lost or during the level-complete pause.
		if ( model.lives <= 0 ) return;
		if ( model.level_timer > 0 ) return;
		int px = (int) Math.floor(ship.x * scale);
		int py = (int) Math.floor(ship.y * scale);
		int ps = (int) Math.floor(ship.size * scale);
		g.translate(px, -py);
		g.setColor(0xFFFF00);
		// While dying, the same two triangles are drawn as six outline edges instead of being
		// filled.
		if ( model.death_timer > 0 ) {
			g.drawLine(0, -ps, ps, ps / 2);
			g.drawLine(ps, ps / 2, -ps, ps / 2);
			g.drawLine(-ps, ps / 2, 0, -ps);
			g.drawLine(0, -ps / 2, ps, ps);
			g.drawLine(ps, ps, -ps, ps);
			g.drawLine(-ps, ps, 0, -ps / 2);
		} else {
			// Two overlapping triangles form an arrow pointing north (negative screen y): the
			// first has its tip at (0, -ps) and its base at ps/2, the second its tip at (0, -ps/2)
			// and its base at ps.
			g.fillTriangle(0, -ps, ps, ps / 2, -ps, ps / 2);
			g.fillTriangle(0, -ps / 2, ps, ps, -ps, ps);
		}
		g.translate(-px, py);
	}

	/**
	 * Same as renderShipN mirrored top to bottom, so the tips point south.
	 */
	protected void renderShipS(Graphics g, Mob ship) {
		if ( model.lives <= 0 ) return;
		if ( model.level_timer > 0 ) return;
		int px = (int) Math.floor(ship.x * scale);
		int py = (int) Math.floor(ship.y * scale);
		int ps = (int) Math.floor(ship.size * scale);
		g.translate(px, -py);
		g.setColor(0xFFFF00);
		if ( model.death_timer > 0 ) {
			g.drawLine(0, ps, ps, -ps / 2);
			g.drawLine(ps, -ps / 2, -ps, -ps / 2);
			g.drawLine(-ps, -ps / 2, 0, ps);
			g.drawLine(0, ps / 2, ps, -ps);
			g.drawLine(ps, -ps, -ps, -ps);
			g.drawLine(-ps, -ps, 0, ps / 2);
		} else {
			g.fillTriangle(0, ps, ps, -ps / 2, -ps, -ps / 2);
			g.fillTriangle(0, ps / 2, ps, -ps, -ps, -ps);
		}
		g.translate(-px, py);
	}

	/**
	 * Same shapes turned to point east, with tips at (ps/2, 0) and (ps, 0).
	 */
	protected void renderShipE(Graphics g, Mob ship) {
		if ( model.lives <= 0 ) return;
		if ( model.level_timer > 0 ) return;
		int px = (int) Math.floor(ship.x * scale);
		int py = (int) Math.floor(ship.y * scale);
		int ps = (int) Math.floor(ship.size * scale);
		g.translate(px, -py);
		g.setColor(0xFFFF00);
		if ( model.death_timer > 0 ) {
			g.drawLine(-ps, -ps, -ps, ps);
			g.drawLine(-ps, ps, ps / 2, 0);
			g.drawLine(ps / 2, 0, -ps, -ps);
			g.drawLine(-ps / 2, -ps, -ps / 2, ps);
			g.drawLine(-ps / 2, ps, ps, 0);
			g.drawLine(ps, 0, -ps / 2, -ps);
		} else {
			g.fillTriangle(-ps, -ps, -ps, ps, ps / 2, 0);
			g.fillTriangle(-ps / 2, -ps, -ps / 2, ps, ps, 0);
		}
		g.translate(-px, py);
	}

	/**
	 * Mirror of renderShipE, with tips at (-ps/2, 0) and (-ps, 0) pointing west.
	 */
	protected void renderShipW(Graphics g, Mob ship) {
		if ( model.lives <= 0 ) return;
		if ( model.level_timer > 0 ) return;
		int px = (int) Math.floor(ship.x * scale);
		int py = (int) Math.floor(ship.y * scale);
		int ps = (int) Math.floor(ship.size * scale);
		g.translate(px, -py);
		g.setColor(0xFFFF00);
		if ( model.death_timer > 0 ) {
			g.drawLine(ps, -ps, ps, ps);
			g.drawLine(ps, ps, -ps / 2, 0);
			g.drawLine(-ps / 2, 0, ps, -ps);
			g.drawLine(ps / 2, -ps,ps /  2, ps);
			g.drawLine(ps /2, ps, -ps, 0);
			g.drawLine(-ps, 0, ps / 2, -ps);
		} else {
			g.fillTriangle(ps, -ps, ps, ps, -ps / 2, 0);
			g.fillTriangle(ps / 2, -ps, ps / 2, ps, -ps, 0);
		}
		g.translate(-px, py);
	}

	/**
	 * Render floating explosion text; color and font change with age.
	 */
	protected void renderExplosion(Graphics g, Explosion explosion) {
		int px = (int) Math.floor(explosion.x * scale);
		int py = (int) Math.floor(explosion.y * scale);
		// Age picks the look: below 1 small and pale, below 2 medium and orange, from 2 on large,
		// bold and dark; the font is looked up again on every call.
		if ( explosion.age < 1 ) {
			g.setColor(0xFFCC99);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		} else if ( explosion.age < 2 ) {
			g.setColor(0xFF9900);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		} else {
			g.setColor(0x996600);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
		}
		// Text is anchored by its bottom centre, half a HUD font height above the explosion point.
		g.drawString(
			explosion.text,
			px,
			-py - hud_font_size / 2,
			Graphics.BOTTOM | Graphics.HCENTER
		);
	}

	/**
	 * Render HUD & controls help.
	 */
	protected void renderHud(Graphics g) {
		g.setColor(102, 0, 102);
		// Purple bars behind the top status line and the bottom help line, each one HUD font
		// height tall.
		g.fillRect(0, 0, getWidth(), hud_font_size);
		g.fillRect(0, getHeight() - hud_font_size, getWidth(), getHeight());
		g.setColor(0x00FF00);
		g.setFont(hud_font);
		g.drawString(
			"Score: " + model.score + " Level: " + model.getLevel() + " Lives: " + model.lives,
			centerx,
			0,
			Graphics.TOP | Graphics.HCENTER
		);
		// At most one help line shows, in priority order: paused, then level target reached, then
		// ship not moving.
		if ( game_paused )
			g.drawString(
				"Game paused",
				centerx,
				getHeight(),
				Graphics.BOTTOM | Graphics.HCENTER
			);
		else if ( model.target <= 0 )
			g.drawString(
				"Press fire to skip level",
				centerx,
				getHeight(),
				Graphics.BOTTOM | Graphics.HCENTER
			);
		else if ( model.ship.speed == 0 )
			g.drawString(
				"Use arrows to move around",
				centerx,
				getHeight(),
				Graphics.BOTTOM | Graphics.HCENTER
			);
		// Game over takes precedence over level complete; each pair of words straddles the screen
		// centre, the first anchored by its bottom and the second by its top.
		if ( model.lives <= 0 ) {
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
			g.drawString("GAME", centerx, centery, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("OVER", centerx, centery, Graphics.TOP | Graphics.HCENTER);
		} else if ( model.level_timer > 0 ) {
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
			g.drawString("LEVEL", centerx, centery, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("COMPLETE", centerx, centery, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Steer the ship; fire skips the level once its target is met.
	 */
	protected void keyPressed( int key ) {
		// Keys do nothing while paused, after game over or during the level-complete pause.
		if ( game_paused ) return;
		if ( model.lives <= 0 ) return;
		if ( model.level_timer > 0 ) return;
		int action = getGameAction(key);
		switch ( action ) {
			case Canvas.UP:
				// A direction key sets the heading and the current speed from
				// BuzzGrid.set_game_speed; this method never sets the speed back to zero.
				model.ship.speed = BuzzGrid.ship_speed;
				model.ship.facing = 'n';
				break;
			case Canvas.DOWN:
				model.ship.speed = BuzzGrid.ship_speed;
				model.ship.facing = 's';
				break;
			case Canvas.LEFT:
				model.ship.speed = BuzzGrid.ship_speed;
				model.ship.facing = 'w';
				break;
			case Canvas.RIGHT:
				model.ship.speed = BuzzGrid.ship_speed;
				model.ship.facing = 'e';
				break;
			case Canvas.FIRE:
				// Fire ends the level only once the target has fallen to zero or below, and is
				// ignored otherwise, as are all other game actions.
				if ( model.target > 0 ) break;
				model.level_complete();
		}
	}

}
