/*
 * Checks start-up and the splash: Emulator.start runs the loop to the main menu (canvas state 1,
 * GameScreen state 5 and current, the canvas on the display), and the splash stage goes from 0 to
 * 1 after 61 updates or on a key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startReachesMainMenuAfterSplash() throws Exception
	{
		GameCanvas canvas = Emulator.start();
		// the loop sets state a moment before current
		for (int i = 0; i < 400 && (canvas.state != 1 || canvas.current == null); i++) Thread.sleep(50);

		assertEquals(1, canvas.state);
		assertEquals(5, GameScreen.state);
		assertSame(GameScreen.getInstance(canvas), canvas.current);
		assertSame(canvas, canvas.midlet.display.getCurrent());
	}

	@Test
	public void logoShowsUntilKeyOrSixtyOneUpdates() throws Exception
	{
		GameCanvas canvas = Emulator.start();
		SplashScene splash = new SplashScene(canvas);

		splash.load();
		for (int i = 0; i < 60; i++) splash.update();
		assertEquals(0, splash.stage);
		splash.update();
		assertEquals(1, splash.stage);

		// Loading again resets the stage to 0, so a key after one update ends the logo early.
		splash.load();
		splash.update();
		splash.onKey(53);
		splash.update();
		assertEquals(1, splash.stage);
	}
}
