/*
 * Drives the stored data from the main menu: the SCORE record store behind the high-score pages
 * and name entry, the SOUND setting on the settings form, and the level that continue starts at.
 * Emulator helpers choose menu items, press key codes and step the loop until a canvas state is
 * reached, and each test starts with no SCORE store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

public class StoreTest extends FromMenu
{
	@Before
	public void noTuneNorScores() throws Exception
	{
		// the tune of a game that a test left without a key
		canvas.sound.stop((byte) 1);
		// Deleting the store gives each test an empty score table; the not-found exception only
		// means none exists yet.
		try
		{
			RecordStore.deleteRecordStore("SCORE");
		} catch (RecordStoreNotFoundException e) {}
	}

	@Test
	public void highScoresShowTenRowsInPagesThatWrap()
	{
		GameMidlet.saveScore("Аня", 3);
		GameMidlet.saveScore("Боря", 5);
		// a record id that does not exist reads as the empty string
		ScoreStore store = new ScoreStore("SCORE");
		assertEquals("", store.readRecord(2));
		store.close();
		Emulator.choose(3);
		Emulator.stepUntil(3);
		GameScreens screens = GameScreens.getInstance(canvas);
		assertEquals("Боря", screens.names[0]);
		assertEquals(5, screens.scores[0]);
		assertEquals("Аня", screens.names[1]);
		// Rows past the saved scores hold this default name and a zero score, up to scores[9].
		assertEquals("Игрок", screens.names[2]);
		assertEquals(0, screens.scores[9]);

		// Keys 56 and 50 both reach page 1 from page 0, and -2 returns to page 0.
		Emulator.press(56);
		assertEquals(1, screens.selectedPage);
		Emulator.press(-2);
		assertEquals(0, screens.selectedPage);
		Emulator.press(50);
		assertEquals(1, screens.selectedPage);
		Emulator.press(53);
		Emulator.step(1);
		assertEquals(1, canvas.state);
	}

	@Test
	public void nameEntryStoresTheScoreInItsPlaceOrBackStoresNothing()
	{
		GameMidlet.saveScore("Аня", 9);
		MenuScreen menu = toNameEntry();
		// A blank name is stored as "3GP"; its score 8 ranks below the saved 9, so it lands in row
		// 1.
		menu.nameField.setString("   ");
		menu.commandAction(menu.okCommand, menu.form);
		Emulator.step(1);
		assertEquals(3, canvas.state);
		Emulator.shown(canvas);
		GameScreens screens = GameScreens.getInstance(canvas);
		assertEquals("Аня", screens.names[0]);
		assertEquals("3GP", screens.names[1]);
		assertEquals(8, screens.scores[1]);

		// Back stores nothing, so row 2 still holds the default name.
		menu = toNameEntry();
		menu.commandAction(menu.backCommand, menu.form);
		Emulator.step(1);
		assertEquals(3, canvas.state);
		assertEquals("Игрок", screens.names[2]);
	}

	// Wins the last level.
	static MenuScreen toNameEntry()
	{
		canvas.nextState = 1;
		Emulator.stepUntil(1);
		GameScreen gs = Emulator.play(0);
		// Winning from index 7 moves the loop to state 6, where the name form is shown.
		gs.levelIndex = 7;
		Emulator.winLevel(gs);
		Emulator.stepUntil(6);
		Emulator.shown(MenuScreen.instance.form);
		return MenuScreen.instance;
	}

	@Test
	public void settingsShowTheStoredChoiceAndOkWithNoTurnsMusicOff()
	{
		Emulator.choose(2);
		Emulator.step(1);
		MenuScreen menu = MenuScreen.instance;
		Emulator.shown(menu.form);
		assertEquals(0, menu.soundChoice.getSelectedIndex());
		menu.soundChoice.setSelectedIndex(1, true);
		// Back drops the changed choice, so sound stays on.
		menu.commandAction(menu.backCommand, menu.form);
		assertTrue(canvas.midlet.soundOn);
		Emulator.step(1);
		assertEquals(1, canvas.state);

		Emulator.choose(2);
		Emulator.step(1);
		menu = MenuScreen.instance;
		Emulator.shown(menu.form);
		menu.soundChoice.setSelectedIndex(1, true);
		// OK with index 1 turns sound off and stores "0" under SOUND; the next game then starts
		// with sound disabled and no player.
		menu.commandAction(menu.okCommand, menu.form);
		assertFalse(canvas.midlet.soundOn);
		assertEquals("0", GameMidlet.readSetting("SOUND"));
		Emulator.step(1);

		Emulator.play(0);
		assertFalse(canvas.resources.soundEnabled);
		assertNull(canvas.sound.player);
	}

	@Test
	public void saveStoresTheLevelThatContinueStartsAt()
	{
		GameScreen gs = Emulator.play(0);
		Emulator.winLevel(gs);
		// After winning level 0, key 56, key 53 and 35 steps leave level 1 stored.
		Emulator.step(7);
		Emulator.press(56);
		Emulator.press(53);
		Emulator.step(35);
		assertEquals(1, GameMidlet.storedLevel());

		canvas.nextState = 1;
		Emulator.stepUntil(1);
		// Choice 1 continues from the stored level; choice 0 starts again at level 0.
		assertEquals(1, Emulator.play(1).levelIndex);
		canvas.nextState = 1;
		Emulator.stepUntil(1);
		assertEquals(0, Emulator.play(0).levelIndex);
	}

	@Test
	public void scoreTableKeepsTheTenBestHighestFirst()
	{
		// Twelve scores go in and the two lowest, 1 and 0, drop out; ties keep save order, so p1&8
		// precedes p3&8 and p4&6 precedes p11&6.
		int[] scores = { 4, 8, 1, 8, 6, 2, 9, 3, 7, 5, 0, 6 };
		for (int i = 0; i < scores.length; i++) GameMidlet.saveScore("p" + i, scores[i]);

		String[] best = { "p6&9", "p1&8", "p3&8", "p8&7", "p4&6", "p11&6", "p9&5", "p0&4", "p7&3", "p5&2" };
		ScoreStore store = new ScoreStore("SCORE");
		assertEquals(10, store.getRecordCount());
		// Each record reads as name&score, highest at index 0.
		for (int i = 0; i < best.length; i++) assertEquals(best[i], store.readRecord(i));
		store.close();
	}
}
