/*
 * Loads level one once and calls GameScreen's map, collision and overlap queries directly, pinning
 * their return values at chosen points. It also checks that the resource pack yields images in the
 * order load reads them, and the timers in Monster and Flyer. The tests share one GameScreen, and
 * each map test reloads map 1 first because a test may change mapData.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest
{
	static GameScreen gs;

	@BeforeClass
	public static void start() throws Exception
	{
		Emulator.menu();
		gs = Emulator.play(0);
	}

	@Test
	public void mapIsReadRowByRow()
	{
		gs.loadMap(1);
		// 16 rows by 30 columns give 600 by 400 px, which makes tiles 20 px wide and 25 px tall.
		assertEquals(16, gs.mapRows);
		assertEquals(30, gs.mapCols);
		assertEquals(600, gs.mapWidth);
		assertEquals(400, gs.mapHeight);
		// -1 marks an empty tile; the bottom row holds values 0 to 4, and the ladder cell [9][6]
		// holds 5 or more.
		assertEquals(-1, gs.mapData[0][0]);
		assertTrue(gs.mapData[15][29] >= 0 && gs.mapData[15][29] <= 4);
		assertTrue(gs.mapData[9][6] >= 5);
	}

	@Test
	public void collisionAtBlocksSolidEdgesAndCeilingsAndFindsOpenSpace()
	{
		gs.loadMap(1);
		assertEquals(1, gs.collisionAt(110, 226, (byte) 4, (byte) 0));
		assertEquals(2, gs.collisionAt(300, 110, (byte) 4, (byte) 0));
		// x 620 lies past the 600 px map width and yields 1, like the solid points at 110,226 and
		// 300,30.
		assertEquals(1, gs.collisionAt(620, 110, (byte) 4, (byte) 0));
		assertEquals(1, gs.collisionAt(300, 30, (byte) 4, (byte) 0));
		// row 6 is 31 px above: a ceiling only for kind 0
		assertEquals(2, gs.collisionAt(300, 190, (byte) 4, (byte) 0));
		assertEquals(1, gs.collisionAt(300, 190, (byte) 0, (byte) 0));
		assertEquals(0, gs.collisionAt(300, 190, (byte) 3, (byte) 0));
		// an open column down to the last row: the map's bottom edge is the floor
		gs.mapData[15][15] = gs.mapData[15][16] = -1;
		// With both cells under x 300 emptied on the last row, the result is 0.
		assertEquals(0, gs.collisionAt(300, 390, (byte) 4, (byte) 0));
	}

	@Test
	public void canMoveThroughEmptyAndLadderTilesOnly()
	{
		gs.loadMap(1);
		assertEquals(0, gs.canMove(300, 210, true, (byte) 1, (byte) 28, (byte) 0));
		assertEquals(0, gs.canMove(120, 235, true, (byte) 1, (byte) 28, (byte) 1));
		assertEquals(1, gs.canMove(300, 235, true, (byte) 1, (byte) 28, (byte) 1));
		assertEquals(1, gs.canMove(565, 210, true, (byte) 1, (byte) 28, (byte) 0));
		// x -1, left of the map, gives 1.
		assertEquals(1, gs.canMove(-1, 210, true, (byte) 1, (byte) 28, (byte) 1));
		assertEquals(1, gs.canMove(300, 30, true, (byte) 1, (byte) 28, (byte) 1));
	}

	@Test
	public void specialTileAtFindsLadders()
	{
		gs.loadMap(1);
		// 3 is returned near the ladder column in both phases, and 1 elsewhere.
		assertEquals(3, gs.specialTileAt(110, 230, (byte) 10, (byte) 0));
		assertEquals(3, gs.specialTileAt(115, 230, (byte) 10, (byte) 1));
		assertEquals(1, gs.specialTileAt(130, 230, (byte) 10, (byte) 0));
		assertEquals(1, gs.specialTileAt(110, 30, (byte) 10, (byte) 0));
	}

	@Test
	public void rectsOverlapButTouchingEdgesDoNot()
	{
		assertTrue(gs.rectsOverlap(0, 0, 10, 10, 5, 5, 10, 10));
		assertTrue(gs.rectsOverlap(2, 2, 3, 3, 0, 0, 10, 10));
		// Overlap is strict: spans 0 to 10 and 10 to 20 share only their edge and do not overlap.
		assertFalse(gs.rectsOverlap(0, 0, 10, 10, 10, 0, 10, 10));
		assertFalse(gs.rectsOverlap(0, 0, 10, 10, 0, 10, 10, 10));
	}

	@Test
	public void packHoldsItsImagesInTheOrderLoadReadsThem()
	{
		assertEquals(175, gs.playerFrames[2].getWidth());
		assertEquals(125, gs.playerFrames[0].getWidth());
		assertEquals(256, gs.iconImage.getWidth());
		assertEquals(100, gs.frames4[0].getWidth());
		assertEquals(130, gs.frames1[1].getWidth());
		assertEquals(192, gs.hitImage.getWidth());
		assertEquals(32, gs.hitImage.getHeight());

		java.io.InputStream pack = getClass().getResourceAsStream("/a0.r");
		// A fresh stream gives 36 reads; the next readInt hits the end of the stream, and
		// readImage returns null for that IOException.
		for (int i = 0; i < 36; i++) gs.gameCanvas.resources.readImage(null, pack);
		assertNull(gs.gameCanvas.resources.readImage(null, pack));
	}

	@Test
	public void collectedSpriteBurstsThenHidesAndFlyersComeBackIn()
	{
		Monster sprite = new Monster(0, 0, null, 16, 16, 0, (byte) 2, (byte) 0);
		sprite.animate();
		// animate does nothing while the sprite is spinning.
		assertEquals(11, sprite.spawnTimer);
		sprite.status = Monster.STATE_COLLECTED;
		for (int i = 0; i < 11; i++) sprite.animate();
		// Eleven calls take spawnTimer from 11 to 10 and then down to 0, with the sprite still
		// collected; the twelfth call hides it.
		assertEquals(0, sprite.spawnTimer);
		assertEquals(Monster.STATE_COLLECTED, sprite.status);
		sprite.animate();
		assertEquals(Monster.STATE_HIDDEN, sprite.status);

		Flyer flyer = new Flyer(-70, 0, null, 75, 48, 0, (byte) 0, (byte) 4, gs);
		flyer.drift();
		// -74 is not yet below -75, the negative frame width, so the flyer stays; the next drift
		// reaches -78 and wraps it to mapWidth.
		assertEquals(-74, flyer.x);
		flyer.drift();
		assertEquals(gs.mapWidth, flyer.x);
	}
}
