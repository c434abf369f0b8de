/*
 * Exercises the main menu: row movement with wrap, the screen each row opens, the saved level used
 * by continue, help scrolling, leaving play with the right soft key, and the restart question
 * after defeat.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest extends FromMenu
{
	@Test
	public void menuMovesWithWrapAndOpensWhatEachRowNames()
	{
		// animTick goes up once per tick while the menu shows.
		int tick = GameScreen.animTick;
		Emulator.step(8);
		assertEquals(tick + 8, GameScreen.animTick);

		Emulator.choose(0);
		canvas.nextState = 1;
		// Up from row 0 wraps to row 5, and then down (-2) wraps back to row 0.
		Emulator.press(50);
		assertEquals(5, Controller.menuIndex);
		Emulator.press(-2);
		assertEquals(0, Controller.menuIndex);

		// The GameCanvas states each row leads to: loading for both new game and continue, then
		// settings, high scores and help.
		int[] screens = { 2, 2, 4, 3, 5 };
		for (int row = 0; row < screens.length; row++)
		{
			Emulator.choose(row);
			assertEquals(screens[row], canvas.nextState);
			canvas.nextState = 1;
		}
		Emulator.press(-6);
		assertEquals(5, canvas.nextState);
		canvas.nextState = 1;

		GameMidlet.saveProgress(3, 0L);
		Emulator.choose(1);
		assertEquals(3, GameCanvas.savedLevel);
		Emulator.choose(0);
		assertEquals(0, GameCanvas.savedLevel);
		canvas.nextState = 1;
	}

	@Test
	public void helpIsWrappedScrollsWithWrapAndReturns()
	{
		Emulator.choose(4);
		Emulator.stepUntil(5);
		assertEquals(Controller.HELP, GameScreen.messageText);
		int last = GameScreens.helpLines.length - 1;
		assertTrue(last > 2);
		assertEquals(0, GameScreens.helpScroll);

		Emulator.press(50);
		assertEquals(last, GameScreens.helpScroll);
		Emulator.press(-2);
		assertEquals(0, GameScreens.helpScroll);
		Emulator.press(56);
		assertEquals(1, GameScreens.helpScroll);

		Emulator.press(-7);
		Emulator.step(1);
		assertEquals(1, canvas.state);
	}

	@Test
	public void rightSoftKeyInPlayReturnsToMenuAndStopsMusic()
	{
		Emulator.play(0);
		Emulator.press(-7);
		Emulator.step(1);
		assertEquals(1, canvas.state);
		assertEquals(5, GameScreen.state);
		assertNull(canvas.sound.player);
	}

	@Test
	public void defeatAsksAndOkRestartsTheSameLevelWithFullHealth()
	{
		GameScreen gs = Emulator.play(0);
		// A cannon costs 7, so 7 health drops to 0 and the defeat question opens as state 3.
		gs.healthBar = 7;
		Emulator.hitByCannon(gs);
		assertEquals(3, GameScreen.state);
		assertTrue(Controller.confirmPending);

		Emulator.step(9);
		Emulator.press(53);
		assertFalse(Controller.confirmPending);
		assertEquals(0, GameScreen.state);
		assertEquals(40, gs.healthBar);
		assertEquals(0, gs.levelIndex);
		Emulator.step(5);
		assertEquals(0, gs.mode);
	}
}
