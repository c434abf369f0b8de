/*
 * Checks that the exit row always asks before closing, that the right soft key cancels back to the
 * menu, that an OK given to an earlier defeat question does not answer the exit question, and that
 * OK on the exit question reaches state 6 and stops the loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void exitAlwaysAsksFirstAndOkCloses() throws Exception
	{
		GameCanvas canvas = Emulator.menu();
		Emulator.choose(5);
		assertEquals(3, GameScreen.state);
		Emulator.step(9);
		Emulator.press(-7);
		assertEquals(5, GameScreen.state);
		Emulator.step(1);
		assertEquals(1, canvas.state);

		// an OK given to another dialog before does not answer this one
		GameScreen gs = Emulator.play(0);
		gs.healthBar = 7;
		Emulator.hitByCannon(gs);
		Emulator.step(9);
		// OK restarts the level, and then the right soft key leaves play for the menu.
		Emulator.press(53);
		Emulator.press(-7);
		Emulator.stepUntil(1);
		Emulator.choose(5);
		assertEquals(3, GameScreen.state);

		// menu() had cleared running, so it is set again here; assertFalse can then show that
		// destroyApp cleared it.
		canvas.running = true;
		Emulator.step(9);
		Emulator.press(53);
		assertEquals(6, GameScreen.state);
		assertFalse(canvas.running);
	}
}
