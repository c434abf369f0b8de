import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, headless, as the README does, then drives its canvas: keys
 * into GameCanvas and ticks through its loop.
 */
class Emulator
{
	static GameCanvas canvas;

	// Starts the MIDlet with its own loop running.
	static GameCanvas start() throws InterruptedException
	{
		if (canvas != null) return canvas;
		Headless.main(new String[] { "--appclassloader", "system", "GameMidlet" });
		for (int i = 0; i < 500 && GameScreen.gameCanvas == null; i++) Thread.sleep(20);
		canvas = GameScreen.gameCanvas;
		assertNotNull(canvas);
		return canvas;
	}

	// Starts the MIDlet, stops its loop, and ticks it by hand past the splash to the main menu.
	static GameCanvas menu() throws InterruptedException
	{
		start();
		canvas.running = false;
		Thread.sleep(200);
		GameCanvas.random = new Random(7);
		canvas.nextState = 0;
		canvas.state = -1;
		step(1);
		press(53);
		stepUntil(1);
		return canvas;
	}

	// From the main menu: the row `row` is chosen, and the game is ticked until play starts.
	static GameScreen play(int row)
	{
		choose(row);
		stepUntil(7);
		GameScreen gs = GameScreen.getInstance(canvas);
		for (int i = 0; i < 20 && GameScreen.state != 0; i++) step(1);
		assertTrue(GameScreen.state == 0);
		return gs;
	}

	// Hazards and enemies out of the way, the player standing at x on the platform of row `row`.
	static Player stand(GameScreen gs, int x, int row)
	{
		gs.cannons.removeAllElements();
		for (int i = 0; i < gs.monsters.length; i++) gs.monsters[i].x = -1000;
		Player p = gs.player;
		p.x = x;
		p.y = row * 25 - 1;
		p.state = 0;
		p.phase = 0;
		return p;
	}

	// The player takes the last arrow of the level.
	static void winLevel(GameScreen gs)
	{
		gs.arrowCount = 1;
		gs.player.stunTimer = 0;
		gs.player.state = 4;
		for (int i = 0; gs.arrowCount > 0; i++)
		{
			Monster arrow = gs.sprites[i];
			if (arrow.kind != 2 || !arrow.active) continue;
			gs.player.x = arrow.x;
			gs.player.y = arrow.y;
			step(1);
		}
	}

	// A cannon under the player: it costs 7 health.
	static void hitByCannon(GameScreen gs)
	{
		Cannon cannon = (Cannon) gs.cannons.elementAt(0);
		cannon.x = gs.player.x;
		cannon.y = gs.player.y;
		gs.player.shaking = false;
		if (gs.player.state == 7) gs.player.state = 4;
		step(1);
	}

	// The host switches screens on its event thread: waits until it shows d.
	static void shown(Displayable d)
	{
		for (int i = 0; i < 200 && canvas.midlet.display.getCurrent() != d; i++)
		{
			try
			{
				Thread.sleep(10);
			} catch (InterruptedException e) {}
		}
		assertSame(d, canvas.midlet.display.getCurrent());
	}

	static void choose(int row)
	{
		while (Controller.menuIndex != row) press(56);
		press(53);
	}

	static void step(int n)
	{
		for (int i = 0; i < n; i++) canvas.step();
	}

	static void stepUntil(int state)
	{
		for (int i = 0; i < 400 && canvas.state != state; i++) canvas.step();
		assertTrue("canvas state " + canvas.state + ", wanted " + state, canvas.state == state);
	}

	// A key held for one tick, as play reads held keys
	static void tap(int k)
	{
		canvas.keyPressed(k);
		step(1);
		canvas.keyReleased(k);
	}

	static void press(int k)
	{
		canvas.keyPressed(k);
		canvas.keyReleased(k);
	}
}
