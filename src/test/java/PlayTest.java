/*
 * Plays level one through the emulator, tick by tick, and checks walking, jumping, ladders, falls,
 * pickups, damage, pausing, winning, defeat and music. Tiles are 20 px wide and 25 px tall, so a
 * player standing on row r has y = 25r - 1; row 9 gives y 224. Every test starts at the main menu
 * through FromMenu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.sound.midi.MidiSystem;

import org.junit.Test;

public class PlayTest extends FromMenu
{
	@Test
	public void newGameShowsLoadingProgressWipeThenLevelOne()
	{
		Emulator.choose(0);
		Emulator.step(1);
		assertEquals(2, canvas.state);
		assertNotNull(GameScreens.getInstance(canvas).loadingImage);

		// Two ticks after the loading picture is painted, the game has loaded with progress at 100
		// and GameScreen in state 2, and six more ticks bring play.
		Emulator.step(2);
		assertEquals(7, canvas.state);
		assertEquals(100, GameScreen.progress);
		assertEquals(2, GameScreen.state);

		Emulator.step(6);
		GameScreen gs = GameScreen.getInstance(canvas);
		assertEquals(0, GameScreen.state);
		assertEquals(0, gs.levelIndex);
		assertEquals(40, gs.healthBar);
		assertEquals(34, gs.arrowCount);
	}

	@Test
	public void heldKeysWalkBothWaysAndJumpWhileTheCameraFollows()
	{
		GameScreen gs = Emulator.play(0);
		Player p = Emulator.stand(gs, 110, 9);

		canvas.keyPressed(54);
		Emulator.step(10);
		canvas.keyReleased(54);
		// Walking moves 4 px a tick: 10 ticks to the right take x from 110 to 150, and 5 ticks to
		// the left take it back to 130.
		assertEquals(150, p.x);
		assertEquals(0, p.state);
		// The camera keeps the player at viewCenterX.
		assertEquals(gs.viewCenterX - p.x, gs.cameraX);

		canvas.keyPressed(-3);
		Emulator.step(5);
		canvas.keyReleased(-3);
		assertEquals(130, p.x);
		assertEquals(1, p.phase);

		Emulator.tap(53);
		Emulator.step(4);
		assertEquals(3, p.state);
		assertTrue(p.y < 224);
		Emulator.step(40);
		assertEquals(0, p.state);
		assertEquals(224, p.y);

		// Key 3 jumps and faces right (phase 0), moving 4 px within the tap; key 1 then faces left
		// (phase 1).
		Emulator.tap(51);
		assertEquals(3, p.state);
		assertEquals(0, p.phase);
		assertEquals(134, p.x);
		Emulator.tap(49);
		assertEquals(1, p.phase);
	}

	@Test
	public void laddersAreClimbedBothWaysAndEdgesDropToThePlatformBelow()
	{
		GameScreen gs = Emulator.play(0);
		// map1 has a ladder in column 6 from the platform of row 9 down to row 12
		Player p = Emulator.stand(gs, 110, 9);

		canvas.keyPressed(56);
		Emulator.step(3);
		assertEquals(6, p.state);
		Emulator.step(30);
		canvas.keyReleased(56);
		assertEquals(0, p.state);
		// 299 is 12 * 25 - 1, the platform of row 12 at the foot of the ladder.
		assertEquals(299, p.y);

		canvas.keyPressed(-1);
		Emulator.step(40);
		canvas.keyReleased(-1);
		assertEquals(224, p.y);

		// row 12 has a gap in columns 13 and 14
		Emulator.stand(gs, 220, 12);
		canvas.keyPressed(54);
		Emulator.step(12);
		canvas.keyReleased(54);
		Emulator.step(30);
		// Twelve ticks at 4 px take x from 220 to 268, into the gap that spans x 260 to 299, and
		// the player falls to row 15, where y = 15 * 25 - 1 = 374.
		assertEquals(374, p.y);
	}

	@Test
	public void arrowsAndTheFourBonusBoxes()
	{
		GameScreen gs = Emulator.play(0);
		gs.cannons.removeAllElements();
		Player p = gs.player;

		Monster arrow = gs.sprites[gs.sprites.length - 1];
		take(gs, arrow);
		assertEquals(33, gs.arrowCount);
		assertFalse(arrow.active);
		Emulator.step(12);
		// The burst lasts 12 ticks: the first sets spawnTimer from 11 to 10, the next ten count it
		// down to 0, and the twelfth makes it -1, which hides the arrow.
		assertEquals(Monster.STATE_HIDDEN, arrow.status);

		take(gs, box(gs, 14));
		// Box type 14 puts every enemy into state 8.
		for (int i = 0; i < gs.monsters.length; i++) assertEquals(8, gs.monsters[i].state);

		gs.healthBar = 25;
		take(gs, box(gs, 12));
		// Type 12 adds 10 health up to a cap of 40: 25 becomes 35, and then 45 is held at 40.
		assertEquals(35, gs.healthBar);
		take(gs, box(gs, 12));
		assertEquals(40, gs.healthBar);

		take(gs, box(gs, 13));
		assertEquals(6, p.speed);

		take(gs, box(gs, 15));
		// Type 15 disguises the player for 600 ticks with two frames, and an enemy touching a
		// disguised player does no harm.
		assertEquals(600, p.disguiseTimer);
		assertEquals(2, p.frames.length);
		gs.monsters[0].state = 0;
		gs.monsters[0].x = p.x;
		gs.monsters[0].y = p.y;
		Emulator.step(1);
		assertEquals(40, gs.healthBar);
	}

	// The first sprites of a level are its bonus boxes.
	static Monster box(GameScreen gs, int type)
	{
		// sprites[0] is reset to the spinning state and reused as each box type in turn.
		Monster box = gs.sprites[0];
		box.type = (byte) type;
		box.active = true;
		box.status = Monster.STATE_SPINNING;
		box.spawnTimer = 11;
		return box;
	}

	static void take(GameScreen gs, Monster sprite)
	{
		gs.player.state = 4;
		gs.player.stunTimer = 0;
		gs.player.x = sprite.x;
		gs.player.y = sprite.y;
		// The player is set onto the sprite and one tick runs, during which the pickup is taken.
		Emulator.step(1);
	}

	@Test
	public void cannonsAndEnemiesHurtAndStompsFreezeEnemies()
	{
		GameScreen gs = Emulator.play(0);
		Emulator.step(40);
		for (int i = 0; i < gs.cannons.size(); i++) ((Cannon) gs.cannons.elementAt(i)).x = -1000;
		for (int i = 0; i < gs.monsters.length; i++) gs.monsters[i].x = -1000;
		gs.healthBar = 40;
		Player p = gs.player;
		Player enemy = gs.monsters[0];
		p.x = 300;
		p.y = 115;
		p.state = 4;
		enemy.x = 300;
		enemy.y = 150;
		enemy.state = 0;
		Emulator.step(1);
		// From above (y 115 over the enemy's 150), landing on an enemy puts it into state 8, makes
		// it invulnerable and sends the player into state 3, with no loss of health.
		assertEquals(8, enemy.state);
		assertTrue(enemy.invulnerable);
		assertEquals(3, p.state);
		assertEquals(40, gs.healthBar);

		Emulator.hitByCannon(gs);
		assertEquals(33, gs.healthBar);
		assertTrue(p.shaking);
		// While the player shakes after a hit, a second tick costs no more health.
		Emulator.step(1);
		assertEquals(33, gs.healthBar);

		Emulator.step(31);
		Player other = gs.monsters[1];
		other.state = 0;
		other.x = p.x;
		other.y = p.y;
		gs.cannons.removeAllElements();
		Emulator.step(1);
		// After 31 more ticks an enemy touching the player costs another 7, taking health from 33
		// to 26.
		assertEquals(26, gs.healthBar);
	}

	@Test
	public void pauseMenuResumesTogglesSoundAndLeaves()
	{
		GameScreen gs = Emulator.play(0);
		Player p = Emulator.stand(gs, 110, 9);

		Emulator.press(-6);
		canvas.keyPressed(54);
		Emulator.step(5);
		canvas.keyReleased(54);
		// While paused, holding right for 5 ticks leaves x at 110, and 53 resumes play.
		assertEquals(110, p.x);
		Emulator.press(53);
		assertFalse(gs.pauseRequested);

		Emulator.press(-6);
		Emulator.press(56);
		// The second pause row toggles sound: off stops the tune and clears the player, and a
		// second press turns sound back on.
		Emulator.press(53);
		assertFalse(canvas.resources.soundEnabled);
		assertNull(canvas.sound.player);
		Emulator.press(53);
		assertTrue(canvas.resources.soundEnabled);

		Emulator.press(56);
		Emulator.press(53);
		Emulator.step(1);
		assertEquals(1, canvas.state);
		assertNull(canvas.sound.player);
	}

	@Test
	public void wonLevelLeadsOnSavesOrLeaves() throws Exception
	{
		GameScreen gs = Emulator.play(0);
		Emulator.winLevel(gs);
		Emulator.step(7);
		assertEquals(1, gs.mode);
		assertNotNull(gs.winImage);

		Emulator.press(53);
		Emulator.step(1);
		assertEquals(0, gs.mode);
		assertEquals(1, gs.levelIndex);
		// Level two opens with levelIndex 1 and 38 arrows.
		assertEquals(38, gs.arrowCount);

		Emulator.winLevel(gs);
		Emulator.step(6);
		Emulator.press(56);
		Emulator.press(53);
		assertTrue(gs.saving);
		Emulator.step(35);
		assertFalse(gs.saving);
		// Choosing the second row on the win screen saves; saving is set for a number of ticks,
		// and LEVEL then reads 2.
		assertEquals(2, GameMidlet.storedLevel());

		Emulator.press(56);
		Emulator.press(53);
		Emulator.step(1);
		assertEquals(1, canvas.state);

		gs = Emulator.play(0);
		gs.levelIndex = 7;
		Emulator.winLevel(gs);
		Emulator.stepUntil(6);
		// Winning from levelIndex 7 passes through canvas state 8, which copies levelIndex (now 8)
		// into recordIndex and stops the tune before name entry.
		assertEquals(8, canvas.recordIndex);
		assertNull(canvas.sound.player);
		Emulator.shown(MenuScreen.instance.form);
		canvas.midlet.display.setCurrent(canvas);
		Emulator.shown(canvas);
		// The canvas is shown again and MenuScreen.instance is cleared for the tests that follow.
		MenuScreen.instance = null;
	}

	@Test
	public void declinedRestartShowsGameOverThenAKeyReturnsToMenu()
	{
		GameScreen gs = Emulator.play(0);
		gs.healthBar = 7;
		Emulator.hitByCannon(gs);
		assertEquals(3, GameScreen.state);
		Emulator.step(9);
		Emulator.press(-7);
		Emulator.step(6);
		assertEquals(2, gs.mode);
		assertEquals(0, GameScreen.state);

		Emulator.step(30);
		Emulator.press(53);
		// A key 30 ticks into the game-over screen leaves nextState at 7; after 40 more ticks a
		// key returns to the menu.
		assertEquals(7, canvas.nextState);
		Emulator.step(40);
		Emulator.press(53);
		Emulator.step(1);
		assertEquals(1, canvas.state);
	}

	@Test
	public void tuneLoopsInTheGameOrTheGameGoesOnSilent() throws Exception
	{
		// javax.sound.midi on the test JVM checks that the bundled tune parses as MIDI.
		assertNotNull(MidiSystem.getSequence(getClass().getResourceAsStream("/tune1.mid")));

		GameScreen gs = Emulator.play(0);
		assertTrue(canvas.resources.soundEnabled);
		// where the host has an audio device the tune plays; elsewhere there is no player
		assertTrue(canvas.sound.player == null || canvas.sound.playing == 1);
		Emulator.step(10);
		assertEquals(0, GameScreen.state);
		assertEquals(0, gs.mode);
	}
}
