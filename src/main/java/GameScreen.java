/*
 * Runs one screen of a tile-based platform game for MIDP phones. It loads art and a level map
 * behind a progress bar, places the player, enemies, items, cannons and pickups on random solid
 * cells, then runs a per-tick update and a paint. The canvas drives it through update, render and
 * onKey, and each of these switches on the static state byte; within state 0 they also switch on
 * mode (play, level cleared, game over). setState always passes through wipe state 2, which moves
 * to state 0 after six ticks when nextState is 0. load must run before play, since update and
 * paint read the player, enemy and pickup arrays and the images without null checks. The canvas,
 * animTick, state and the text and tint colours are static, so every instance and the static
 * helpers share them.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen implements GameListener {
    /**
     * This is static and is read by the viewCenterX and viewCenterY initializers, which run before
     * the constructor body assigns it. A canvas must therefore already be stored here before the
     * first GameScreen is built, or construction throws.
     */
    static GameCanvas gameCanvas;
    // frame counter driving the animations, wraps at 1000
    static int animTick = 0;
    int tickCount = 0;
    /**
     * Ticks spent in the current wipe. setState resets it to 0, update in state 2 adds one per
     * tick, and the wipe painters scale their black bars by it.
     */
    byte wipeStep = 0;
    /**
     * Only setState uses this generator, to pick the wipe style. Level generation draws from
     * GameCanvas.random instead.
     */
    Random random = new Random();
    /**
     * Colour that drawText starts with. setTextColor updates it, and because it is static, a
     * colour tag left open in one drawText call still applies to the next call.
     */
    static int textColor = 0xffffff;
    /**
     * Together with tintG and tintB, this is the colour of message and dialog text. setTint seeds
     * a dark value, fadeIncrementColors raises each channel toward 255, and fadeDone reports when
     * all three are white.
     */
    static int tintR = 0;
    static int tintG = 0;
    static int tintB = 0;
    /**
     * The state that showDialog interrupts. handleDialogKey restores it when the dialog is
     * confirmed or cancelled.
     */
    static byte savedState;
    /**
     * Wrapped lines of messageText. drawMessage fills this only while it is null, so wrapping runs
     * once per text instead of every frame.
     */
    static String[] messageLines = null;
    static String messageText = null;
    /**
     * Ticks that a fully faded-in message stays on screen. updateMessage clears the text when this
     * reaches 30.
     */
    int messageTimer = 0;
    /**
     * Texts waiting to be shown in state 4. It is null outside a message sequence, which is how
     * showMessage knows to push a return state only for the first message.
     */
    Vector messageQueue = null;
    /**
     * Return states stored as text of the form state@flag. showMessage pushes one entry and
     * popMessage removes the newest.
     */
    Vector stateStack;
    /**
     * Set when a dialog is accepted with select or '5'; showDialog clears it.
     */
    boolean dialogActive = false;
    /**
     * Shared screen that getInstance creates on first use.
     */
    static GameScreen instance = null;

    /**
     * Screen phase read by update, render and onKey: 0 play, 1 loading bar, 2 wipe, 3 dialog, 4
     * message queue, while 5 and 6 are handed to Controller. The starting value -1 matches no
     * case, so nothing updates or paints until loading begins.
     */
    static byte state = -1;
    /**
     * Loading bar value out of progressMax. startProgress resets both, and addProgress clamps
     * progress to the maximum.
     */
    static int progress;
    static int progressMax;

    /**
     * Sub-phase of state 0, chosen separately in update, paint and onKey.
     */
    static final byte MODE_PLAY = 0;
    static final byte MODE_WON = 1;
    static final byte MODE_GAME_OVER = 2;

    /**
     * State the wipe hands over to once it finishes.
     */
    int nextState = -1;
    /**
     * Wipe style 0, 1 or 2 for drawTransition: vertical stripes, horizontal stripes, or bars
     * closing in from both sides.
     */
    byte wipeKind;

    public final static byte ITEM_COIN = 0;
    public final static byte ITEM_GEM = 1;
    public final static byte ANIM_FRAMES = 15;

    public final static byte DIR_NONE = 0;
    public final static byte DIR_LEFT = 1;
    public final static byte DIR_RIGHT = 2;
    public final static byte DIR_UP = 3;
    /**
     * The STATE_ values match the cases in handleKey and drawPlayer. Enemies also use state 8,
     * which has no constant here.
     */
    public final static byte STATE_STAND = 0;
    public final static byte STATE_WALK = 1;
    public final static byte STATE_ON_LADDER = 2;
    public final static byte STATE_JUMP = 3;
    public final static byte STATE_FALL = 4;
    public final static byte STATE_CLIMB = 6;
    public final static byte STATE_STUNNED = 7;
    public static final byte STEP_SIZE = 8;
    public static final byte JUMP_HEIGHT = 20;

    public final static boolean SOUND_ON = true;
    public final static boolean SOUND_OFF = false;

    final byte spawnCol = 0;
    final byte spawnRow = 1;
    final byte bodyIndex = 2;
    final byte lowerIndex = 3;
    static final byte GRAVITY = 40;

    final int DISGUISE_TIME = 600;
    public static final byte TILE_SIZE = 32;
    public static final int SCREEN_MIN = 150;
    public static final int SCREEN_MAX = 250;
    public static final byte MAX_LIVES = 4;
    public static final byte MAX_COINS = 10;

    final byte leftIndex = 0;
    final byte rightIndex = 1;
    final byte upIndex = 2;
    final byte maxHits = 8;

    /**
     * Tiled behind everything else by drawBackground.
     */
    Image backgroundImage;
    /**
     * tileImageA holds the 20x25 frames for map values 0 to 4. tileImageB holds the 23-pixel-wide
     * frames for values 5 to 7, which drawTiles reaches as frames 0 to 2.
     */
    Image tileImageA;
    Image tileImageB;
    Image bombImage;
    /**
     * Player art with three frame sets. Set 0 serves standing, walking and falling, set 1 the
     * ladder states, and set 2 jumping. frames1 to frames6 are two-set enemy art that a bonus box
     * can also lend to the player.
     */
    Image playerFrames[] = null;
    Image frames6[] = null;
    Image frames5[] = null;
    Image frames4[] = null;
    Image frames3[] = null;
    Image frames2[] = null;
    Image frames1[] = null;
    Image coinImage;
    Image gemImage;
    Image flyerImage;
    Image enemyImage;
    Image bigImage;
    Image labelImage;
    Image cannonImage;
    Image cannonShotImage;
    Image bubbleImage;
    Image flyerShotImage;
    Image hitImage;
    Image iconImage;
    Image spikeImage;
    Image digitImage;
    Image arrowImage;
    Image pauseImage;
    Image selectImage;
    Image hudBarImage;
    Image skullImage;
    Image explodeImage;
    Image gameOverImage;
    Image winImage;
    Image lifeImage;

    boolean pauseRequested = false;
    byte pauseChoice = 0;

    /**
     * Level grid indexed [row][column], with each cell 20 pixels wide and 25 high. -1 is empty, 0
     * to 4 are solid tiles, and 5 to 7 are tiles that canMove lets actors enter.
     */
    byte mapData[][];
    int mapCols = 0;
    /**
     * Screen point where the camera tries to keep the player. For example, a 176-pixel-wide canvas
     * gives (176 - 20) >> 1 = 78.
     */
    int viewCenterX = (gameCanvas.getWidth() - 20) >> 1;
    int viewCenterY = (gameCanvas.getHeight() - 20) >> 1;
    int mapRows = 0;
    boolean nextLevelChosen = false;
    /**
     * Player position on screen as of the last scrollTo. drawPlayer draws at these values instead
     * of recomputing from the camera.
     */
    int screenX, screenY;
    int scrollX = 0, scrollY = 0;
    /**
     * Offset added to world coordinates when drawing. It is 0 or negative when the map is larger
     * than the screen, and positive when scrollTo centres a narrow map.
     */
    int cameraX = 0, cameraY = 0; //map x & y
    int mapWidth = 0, mapHeight = 0; //map width & height in pixels
    /**
     * Left edge of the first background copy. resetPlayer sets it to -player.x, and scrollTo
     * shifts it by half the player's speed as the camera moves, so the background scrolls as a
     * slower layer.
     */
    int backgroundOffset = 0;
    int shakeCount = 0;
    /**
     * Key held during play, or -99 for none. updateGame replays it through handleKey every tick,
     * so holding a direction keeps the player walking until clearPendingKey resets it.
     */
    int lastKey = -99;

    Player player;
    /**
     * Nokia DirectGraphics wrapper over the current Graphics. paint fetches it again each time,
     * and the transformed frame draws use it.
     */
    DirectGraphics directGraphics = null;
    /**
     * Per-set frame tables, where row r describes frames[r]. Entries [r][0] and [r][1] are passed
     * as the frame width and height, and [r][2] is passed as the transform only for the jump row.
     */
    byte frameData6[][];
    byte frameData5[][];
    byte frameData4[][];
    byte frameData3[][];
    byte frameData2[][];
    byte frameData1[][];
    byte playerFrameData[][];
    /**
     * placeMonsters rebuilds this for each level with 4 + levelIndex entries.
     */
    Player[] monsters; // enemies

    /**
     * Zero-based level. Map files and the HUD use levelIndex + 1, and nextLevel raises it after
     * each clear.
     */
    byte levelIndex = 0;
    Vector items;
    Vector cannons;

    Vector flyers;
    /**
     * Arrows still to collect. It starts equal to the number of arrow pickups, checkBoxes lowers
     * it, and reaching 0 ends the level. The HUD also shows it.
     */
    int arrowCount;
    /**
     * Pickups built by placePickups. Bonus boxes (kind 3) fill the low slots and arrows (kind 2)
     * fill the rest.
     */
    Monster[] sprites;
    /**
     * Health from 0 to 40. The HUD uses the value directly as the pixel width of the filled bar.
     */
    byte healthBar = 0;
    /**
     * Ticks spent on the game-over screen, capped at 60. Keys and the blinking prompt both wait
     * for 60.
     */
    int gameOverTimer = 0;
    /**
     * Vertical position of the game-over image in fixed point with 5 fraction bits. drawGameOver
     * draws it at bounceY >> 5.
     */
    int bounceY = 0;
    int bounceVelocity = 0;
    /**
     * Selected row of the level-clear menu, from 0 to 2.
     */
    byte winCursor = 0;
    byte mode = 0;
    /**
     * True while the save countdown runs; saveTimer counts it down from 35.
     */
    boolean saving = false;
    byte saveTimer = 35;

    /**
     * Static images loaded by loadHudImages and loadArrowImages. drawPanel with decorations,
     * drawSoftKeys and drawMenu all need them loaded first.
     */
    static Image middleImage = null;
    static Image smallImage = null;
    static Image leftImage = null;
    static Image rightImage = null;

    Image frameImage = null;
    static Image updownImage = null;
    static Image upArrowImage = null;
    static Image downArrowImage = null;
    Image titleImage = null;

    Image logoImage = null;
    Image menuImage = null;
    Image panelImage = null;
    Image cursorImage = null;
    Image markerImage = null;

    static Image fingerImage = null;
    Image pointerImage = null;
    static Image lrarrowImage = null;
    Image scrollUpImage = null;
    Image scrollDownImage = null;
    static Image buttonsImage = null;

    /**
     * Sets up only the return-state stack and the canvas. Art, map and actors come from load.
     */
    public GameScreen(GameCanvas gameCanvas) {
        stateStack = new Vector();
        this.gameCanvas = gameCanvas;
    }

    /**
     * Builds the shared screen on first call. Later calls return the same object and ignore lc.
     */
    public static GameScreen getInstance(GameCanvas lc) {
        if (instance == null)
            instance = new GameScreen(lc);
        return instance;
    }

    /**
     * Drops references to per-level art, the map, the frame tables and the actors so they can be
     * collected. Static UI images and the state fields are kept. load must run again before this
     * screen is updated or painted.
     */
    public void release() {
        backgroundImage = null;
        tileImageA = null;
        tileImageB = null;
        bombImage = null;
        playerFrames = null;
        frames6 = null;
        frames5 = null;
        frames4 = null;
        frames3 = null;
        frames2 = null;
        frames1 = null;
        coinImage = null;
        gemImage = null;
        flyerImage = null;
        enemyImage = null;
        bigImage = null;
        labelImage = null;
        cannonImage = null;
        cannonShotImage = null;
        bubbleImage = null;
        flyerShotImage = null;
        hitImage = null;
        iconImage = null;
        spikeImage = null;
        digitImage = null;
        arrowImage = null;
        pauseImage = null;
        selectImage = null;
        hudBarImage = null;
        skullImage = null;
        explodeImage = null;
        gameOverImage = null;
        winImage = null;
        lifeImage = null;
        mapData = null;
        player = null;
        directGraphics = null;
        frameData6 = null;
        frameData5 = null;
        frameData4 = null;
        frameData3 = null;
        frameData2 = null;
        frameData1 = null;
        playerFrameData = null;
        monsters = null;
        items = null;
        cannons = null;
        flyers = null;
        sprites = null;
        System.gc();
    }

    /**
     * Sets up the next level after the clear menu, and the order matters. addFlyers needs mapWidth
     * and mapHeight from loadMap, spawnLevel needs mapData, and resetPlayer needs the player that
     * spawnLevel creates.
     */
    void enterLevel(byte levelSelect) {
        backgroundImage = null;
        // The name is /background, then the number from randomInt(…, 3), then .png.
        backgroundImage = GameMidlet.loadImage(
                backgroundImage,
                (new StringBuffer()).append("/background").append(GameMidlet.randomInt(GameCanvas.random, 3)).append(".png").toString());
        tileImageA = null;
        // Tile sets A and B come from two separate random draws, so they can come from different
        // numbered sets.
        tileImageA =
                GameMidlet.loadImage(
                        tileImageA,
                        (new StringBuffer()).append("/gametile").append(GameMidlet.randomInt(GameCanvas.random, 2) + 1).append("1.png").toString());
        tileImageB = null;
        tileImageB =
                GameMidlet.loadImage(
                        tileImageB,
                        (new StringBuffer()).append("/gametile").append(GameMidlet.randomInt(GameCanvas.random, 2) + 1).append("2.png").toString());
        // Releasing the old actors before System.gc lets their memory go before the new level
        // allocates its own.
        player = null;
        monsters = null;
        System.gc();
        // The lists are created on first use and emptied, so nothing from the previous level
        // remains when spawnLevel fills them.
        if (cannons == null) cannons = new Vector();
        cannons.removeAllElements();
        if (items == null) items = new Vector();
        items.removeAllElements();
        if (flyers == null) flyers = new Vector();
        flyers.removeAllElements();
        loadMap(levelSelect);
        addFlyers();
        spawnLevel(levelSelect);
        healthBar = 40;
        resetPlayer();
    }

    /**
     * Builds everything for the first level while a loading bar shows; the first addProgress call
     * switches state to 1.
     */
    public void load() {
        // load() makes 30 calls of 3 points, or 29 when frameData6 already exists, reaching about 90.
        // The final call snaps the bar to 100.
        addProgress(3, false);
        nextLevelChosen = false;
        backgroundImage = null;
        backgroundImage = GameMidlet.loadImage(backgroundImage,
                (new StringBuffer()).append("/background").append(GameMidlet.randomInt(GameCanvas.random, 2)).append(".png").toString());

        addProgress(3, false);
        tileImageA = null;
        tileImageA =
                GameMidlet.loadImage(
                        tileImageA,
                        (new StringBuffer()).append("/gametile").append(GameMidlet.randomInt(GameCanvas.random, 2) + 1).append("1.png").toString());


        addProgress(3, false);
        tileImageB = null;
        tileImageB =
                GameMidlet.loadImage(
                        tileImageB,
                        (new StringBuffer()).append("/gametile").append(GameMidlet.randomInt(GameCanvas.random, 2) + 1).append("2.png").toString());
        System.gc();


        addProgress(3, false);
        // Every readImage call below pulls images one after another from this single packed
        // stream. Their order must match the resource, and moving or removing a call shifts every
        // image after it.
        InputStream resourceStream = getClass().getResourceAsStream("/a0.r");
        bigImage = gameCanvas.resources.readImage(bigImage, resourceStream);
        addProgress(3, false);
        enemyImage = gameCanvas.resources.readImage(enemyImage, resourceStream);
        flyerImage = gameCanvas.resources.readImage(flyerImage, resourceStream);
        lifeImage = gameCanvas.resources.readImage(lifeImage, resourceStream);
        addProgress(3, false);
        pauseImage = gameCanvas.resources.readImage(pauseImage, resourceStream);
        // Reads one image and discards it so the stream stays in step with the resource layout.
        gameCanvas.resources.readImage(null, resourceStream);
        explodeImage = gameCanvas.resources.readImage(explodeImage, resourceStream);
        playerFrames = null;
        addProgress(3, false);
        // This player set has three frames, matching the three rows of playerFrameData. Enemy sets
        // have two frames and two-row tables, and drawPlayer only uses frame 2 when a set has more
        // than two.
        playerFrames = new Image[3];
        // Filled from the last index down because that is the order of the images in the stream.
        playerFrames[2] = gameCanvas.resources.readImage(playerFrames[2], resourceStream);
        playerFrames[1] = gameCanvas.resources.readImage(playerFrames[1], resourceStream);
        playerFrames[0] = gameCanvas.resources.readImage(playerFrames[0], resourceStream);

        addProgress(3, false);
        digitImage = gameCanvas.resources.readImage(digitImage, resourceStream);
        hudBarImage = gameCanvas.resources.readImage(hudBarImage, resourceStream);
        cannonShotImage = gameCanvas.resources.readImage(cannonShotImage, resourceStream);
        addProgress(3, false);
        selectImage = gameCanvas.resources.readImage(selectImage, resourceStream);
        iconImage = gameCanvas.resources.readImage(iconImage, resourceStream);
        labelImage = gameCanvas.resources.readImage(labelImage, resourceStream);

        addProgress(3, false);
        arrowImage = gameCanvas.resources.readImage(arrowImage, resourceStream);
        gemImage = gameCanvas.resources.readImage(gemImage, resourceStream);
        coinImage = gameCanvas.resources.readImage(coinImage, resourceStream);

        addProgress(3, false);
        cannonImage = gameCanvas.resources.readImage(cannonImage, resourceStream);
        frames1 = null;
        frames1 = new Image[2];
        addProgress(3, false);
        frames1[1] = gameCanvas.resources.readImage(frames1[1], resourceStream);
        frames1[0] = gameCanvas.resources.readImage(frames1[0], resourceStream);

        addProgress(3, false);
        frames2 = null;
        frames2 = new Image[2];
        frames2[1] = gameCanvas.resources.readImage(frames2[1], resourceStream);
        frames2[0] = gameCanvas.resources.readImage(frames2[0], resourceStream);

        addProgress(3, false);
        frames3 = null;
        frames3 = new Image[2];
        frames3[1] = gameCanvas.resources.readImage(frames3[1], resourceStream);
        frames3[0] = gameCanvas.resources.readImage(frames3[0], resourceStream);

        addProgress(3, false);
        frames4 = null;
        frames4 = new Image[2];
        frames4[1] = gameCanvas.resources.readImage(frames4[1], resourceStream);
        frames4[0] = gameCanvas.resources.readImage(frames4[0], resourceStream);

        addProgress(3, false);
        frames5 = null;
        frames5 = new Image[2];
        frames5[1] = gameCanvas.resources.readImage(frames5[1], resourceStream);
        frames5[0] = gameCanvas.resources.readImage(frames5[0], resourceStream);

        addProgress(3, false);
        frames6 = null;
        frames6 = new Image[2];
        frames6[1] = gameCanvas.resources.readImage(frames6[1], resourceStream);
        frames6[0] = gameCanvas.resources.readImage(frames6[0], resourceStream);

        addProgress(3, false);
        flyerShotImage = gameCanvas.resources.readImage(flyerShotImage, resourceStream);
        bubbleImage = gameCanvas.resources.readImage(bubbleImage, resourceStream);
        skullImage = gameCanvas.resources.readImage(skullImage, resourceStream);
        addProgress(3, false);
        hitImage = gameCanvas.resources.readImage(hitImage, resourceStream);

        // A failure on close is ignored, since every image has been read by then.
        try {
            resourceStream.close();
        } catch (IOException ioerr) {
        }
        addProgress(3, false);
        bombImage = GameMidlet.loadImage(bombImage, "/bombbig.png");


        // Tables are built only when null, so a second load reuses them. release nulls them, which
        // forces a rebuild.
        if (frameData6 == null) {
            frameData6 = new byte[2][3];
            frameData6[0][0] = 33;
            frameData6[0][1] = 37;
            frameData6[0][2] = 5;
            addProgress(3, false);
            frameData6[1][0] = 26;
            frameData6[1][1] = 37;
            frameData6[1][2] = 5;
        }
        addProgress(3, false);
        if (frameData5 == null) {
            frameData5 = new byte[2][3];
            frameData5[0][0] = 33;
            frameData5[0][1] = 37;
            frameData5[0][2] = 5;
            frameData5[1][0] = 27;
            frameData5[1][1] = 37;
            frameData5[1][2] = 5;
        }
        addProgress(3, false);
        if (frameData4 == null) {
            frameData4 = new byte[2][3];
            frameData4[0][0] = 20;
            frameData4[0][1] = 36;
            frameData4[0][2] = 5;
            frameData4[1][0] = 25;
            frameData4[1][1] = 36;
            frameData4[1][2] = 5;
        }
        addProgress(3, false);
        if (frameData3 == null) {
            frameData3 = new byte[2][3];
            frameData3[0][0] = 33;
            frameData3[0][1] = 37;
            frameData3[0][2] = 5;
            frameData3[1][0] = 26;
            frameData3[1][1] = 37;
            frameData3[1][2] = 5;
        }
        addProgress(3, false);
        if (frameData2 == null) {
            frameData2 = new byte[2][3];
            frameData2[0][0] = 33;
            frameData2[0][1] = 37;
            frameData2[0][2] = 5;
            frameData2[1][0] = 27;
            frameData2[1][1] = 37;
            frameData2[1][2] = 5;
        }
        if (frameData1 == null) {
            frameData1 = new byte[2][3];
            frameData1[0][0] = 33;
            frameData1[0][1] = 37;
            frameData1[0][2] = 5;
            frameData1[1][0] = 26;
            frameData1[1][1] = 37;
            frameData1[1][2] = 5;
        }
        addProgress(3, false);
        // This is the only three-row table, and it goes with playerFrames for the player.
        if (playerFrameData == null) {
            playerFrameData = new byte[3][3];
            playerFrameData[0][0] = 25;
            playerFrameData[0][1] = 37;
            playerFrameData[0][2] = 5;
            playerFrameData[1][0] = 25;
            playerFrameData[1][1] = 37;
            playerFrameData[1][2] = 5;
            playerFrameData[2][0] = 25;
            playerFrameData[2][1] = 37;
            playerFrameData[2][2] = 7;
        }
        addProgress(3, false);

        // Initialize collections required for map loading / spawning
        if (cannons == null) cannons = new Vector();
        cannons.removeAllElements();
        if (items == null) items = new Vector();
        items.removeAllElements();
        if (flyers == null) flyers = new Vector();
        flyers.removeAllElements();

        addProgress(3, false);
        // Start level: use saved level if present, otherwise 0 (will be used as levelSelect = levelIndex+1)
        if (gameCanvas.savedLevel != 0) {
            levelIndex = gameCanvas.savedLevel;
        } else {
            levelIndex = 0;
        }
        // Map files are numbered from 1, so level index 0 loads /map1.dat.
        loadMap(levelIndex + 1);
        addProgress(3, false);
        addFlyers();
        spawnLevel((byte) (levelIndex + 1));
        // initialize health bar and player state
        healthBar = 40;
        resetPlayer();
        addProgress(3, false);
        // Music starts only when sound is on; the pause menu can toggle it later.
        if (gameCanvas.resources.soundEnabled) {
            gameCanvas.sound.play((byte) 1);
        }
        // Passing true forces the bar to full before the wipe.
        addProgress(3, true);
        // Play is entered through a wipe: state 2 for six ticks, then state 0.
        setState(0);
        return;
    }

    // spawn player and enemies
    void placeMonsters() {
        // The map must hold at least one pair of side-by-side tiles 0 to 4 outside the last
        // column, or the search below never ends. For example, levelIndex 2 gives 6 enemies.
        int extraLimit = 4 + levelIndex;
        while (true) {
            // The last column is rejected because the test also reads the cell at column + 1.
            int spawnTry = GameMidlet.randomInt(GameCanvas.random, mapCols);
            if (spawnTry != mapCols - 1) {
                int j = GameMidlet.randomInt(GameCanvas.random, mapRows);
                // Both cells must be solid tiles 0 to 4. The actor is placed at x = column * 20
                // and y = row * 25 - 1, so column 3, row 4 gives (60, 99).
                if (mapData[j][spawnTry] >= 0 && mapData[j][spawnTry] <= 4 && mapData[j][spawnTry + 1] >= 0 &&
                        mapData[j][spawnTry + 1] <= 4) {
                    player = new Player(this, playerFrames, playerFrameData, (byte) 0, 4, 99, true, spawnTry * 20, j * 25 - 1);
                    player.startStun();
                    monsters = new Player[extraLimit];
                    int monsterSpawn = 0;
                    while (monsterSpawn < extraLimit) {
                        while (true) {
                            int t1 = GameMidlet.randomInt(GameCanvas.random, mapCols);
                            if (t1 == mapCols - 1) continue;
                            int t2 = GameMidlet.randomInt(GameCanvas.random, mapRows);
                            if (mapData[t2][t1] >= 0 && mapData[t2][t1] <= 4 && mapData[t2][t1 + 1] >= 0 &&
                                    mapData[t2][t1 + 1] <= 4) {
                                // Enemy sets cycle by slot: slot 0 uses frames6, slot 5 uses
                                // frames1, and slot 6 uses frames6 again.
                                switch (monsterSpawn % 6) {
                                    case 0:
                                        monsters[monsterSpawn] = new Player(this, frames6, frameData6, (byte) 1, 2, 99, false, t1 * 20, t2 * 25 - 1);
                                        break;
                                    case 1:
                                        monsters[monsterSpawn] = new Player(this, frames5, frameData5, (byte) 0, 2, 99, false, t1 * 20, t2 * 25 - 1);
                                        break;
                                    case 2:
                                        monsters[monsterSpawn] = new Player(this, frames4, frameData4, (byte) 1, 2, 99, false, t1 * 20, t2 * 25 - 1);
                                        break;
                                    case 3:
                                        monsters[monsterSpawn] = new Player(this, frames3, frameData3, (byte) 1, 2, 99, false, t1 * 20, t2 * 25 - 1);
                                        break;
                                    case 4:
                                        monsters[monsterSpawn] = new Player(this, frames2, frameData2, (byte) 0, 2, 99, false, t1 * 20, t2 * 25 - 1);
                                        break;
                                    case 5:
                                        monsters[monsterSpawn] = new Player(this, frames1, frameData1, (byte) 1, 2, 99, false, t1 * 20, t2 * 25 - 1);
                                        break;
                                }
                                // Every new enemy begins with startStun, the same as the player.
                                monsters[monsterSpawn].startStun();
                                break;
                            }
                        }
                        monsterSpawn++;
                    }
                    // Leaves the outer retry loop once the player and every enemy exist.
                    break;
                }
            }
        }
        return;
    }

    /**
     * Clears the per-level menu, pause and game-over state, then snaps the camera onto the player,
     * which must already exist.
     */
    void resetPlayer() {
        mode = MODE_PLAY;

        pauseRequested = false;
        gameOverTimer = 0;
        bounceY = 0;
        bounceVelocity = 0;
        saveTimer = 35;
        pauseChoice = 0;
        lastKey = -99;
        winCursor = 0;
        saving = false;


        // Starting the background at -player.x ties its first copy to the spawn position.
        backgroundOffset = -player.x;
        scrollTo(player.x, player.y, true);
        return;
    }

    // place flying background objects
    void addFlyers() {
        // Adds four drifting decorations at random pixel positions inside the map, alternating
        // bubbleImage and flyerShotImage. The sizes 75 and 48 passed with the bubble reappear as
        // the culling margins in drawFlyers. The last argument is randomInt(…, 3) + 2.
        Vector vector = flyers;
        int x = GameMidlet.randomInt(GameCanvas.random, mapWidth);
        int y = GameMidlet.randomInt(GameCanvas.random, mapHeight);
        Image image = bubbleImage;
        vector.addElement(new Flyer(x, y, image, 75, 48, 0, (byte) 0,
                (byte) (GameMidlet.randomInt(GameCanvas.random, 3) + 2), this));
        vector = flyers;
        x = GameMidlet.randomInt(GameCanvas.random, mapWidth);
        y = GameMidlet.randomInt(GameCanvas.random, mapHeight);
        image = flyerShotImage;
        vector.addElement(new Flyer(x, y, image, 49, 34, 0, (byte) 0,
                (byte) (GameMidlet.randomInt(GameCanvas.random, 3) + 2), this));
        vector = flyers;
        x = GameMidlet.randomInt(GameCanvas.random, mapWidth);
        y = GameMidlet.randomInt(GameCanvas.random, mapHeight);
        image = bubbleImage;
        vector.addElement(new Flyer(x, y, image, 75, 48, 0,
                (byte) 0, (byte) (GameMidlet.randomInt(GameCanvas.random, 3) + 2),
                this));
        vector = flyers;
        x = GameMidlet.randomInt(GameCanvas.random, mapWidth);
        y = GameMidlet.randomInt(GameCanvas.random, mapHeight);
        image = flyerShotImage;
        vector.addElement(new Flyer(x, y, image, 49, 34, 0, (byte) 0,
                (byte) (GameMidlet.randomInt(GameCanvas.random, 3) + 2), this));
        return;
    }

    // place items
    void addItems(byte byte0) {
        // Places 15 + byte0 / 3 items, so level 4 gives 15 + 1 = 16. Each item picks its type
        // once, then keeps drawing cells until it finds a spot on two solid tiles, outside the
        // last column, that no earlier item holds.
        int i = 15 + byte0 / 3;
        while (i > 0) {
            byte byte1 = (byte) GameMidlet.randomInt(GameCanvas.random, 7);
            // retry positions until a free one is found, keeping the chosen type
            while (true) {
                int j, k;
                do {
                    do {
                        j = GameMidlet.randomInt(GameCanvas.random, mapCols);
                    } while (j == mapCols - 1);
                    k = GameMidlet.randomInt(GameCanvas.random, mapRows);
                } while (mapData[k][j] < 0 || mapData[k][j] > 4 || mapData[k][j + 1] < 0 ||
                        mapData[k][j + 1] > 4);
                // The duplicate test compares exact pixel positions, so only items on the same
                // cell count as taken.
                boolean flag = false;
                int i2 = items.size();
                for (int j2 = 0; j2 < i2; j2++) {
                    Item item = (Item) items.elementAt(j2);
                    if (item.x != j * 20 || item.y != k * 25) continue;
                    flag = true;
                    break;
                }

                if (!flag) {
                    // Items sit at the top edge of their cell in world pixels, so column 5, row 2
                    // gives (100, 50).
                    items.addElement(createItem(j * 20, k * 25, byte1));
                    i--;
                    break;
                }
            }
        }
        return;
    }

    // Factory-like helper that creates Item instances based on type
    Item createItem(int x, int y, byte type) {
        switch (type) {
            case 0:
                return new Item(x, y, coinImage, 17, 19, 0, (byte) 0);
            case 1:
                return new Item(x, y, coinImage, 17, 19, 1, (byte) 0);
            case 2:
                return new Item(x, y, flyerImage, 32, 72, 0, (byte) 0);
            case 3:
                return new Item(x, y, enemyImage, 36, 53, 0, (byte) 0);
            case 4:
                return new Item(x, y, gemImage, 24, 34, 0, (byte) 0);
            case 5:
                return new Item(x, y, bigImage, 65, 66, 0, (byte) 0);
            case 6:
                return new Item(x, y, labelImage, 36, 13, 0, (byte) 0);
            default:
                return new Item(x, y, coinImage, 17, 19, 0, (byte) 0);
        }
    }

    // place cannons
    void addCannons(byte byte0) {
        // Places byte0 + levelIndex / 2 cannons. spawnLevel passes 5, so level index 3 gives 5 + 1
        // = 6. Each cannon is one of two kinds and sits 10 pixels below its cell's top.
        int i = byte0 + levelIndex / 2;
        while (i > 0) {
            byte byte1 = (byte) GameMidlet.randomInt(GameCanvas.random, 2);
            while (true) {
                int j, k;
                do {
                    do {
                        j = GameMidlet.randomInt(GameCanvas.random, mapCols);
                    } while (j == mapCols - 1);
                    k = GameMidlet.randomInt(GameCanvas.random, mapRows);
                } while (mapData[k][j] < 0 || mapData[k][j] > 4 || mapData[k][j + 1] < 0 ||
                        mapData[k][j + 1] > 4);
                boolean flag = false;
                int i2 = cannons.size();
                for (int j2 = 0; j2 < i2; j2++) {
                    Item cannon = (Item) cannons.elementAt(j2);
                    if (cannon.x != j * 20 || cannon.y != k * 25 + 10) continue;
                    flag = true;
                    break;
                }

                if (!flag) {
                    cannons.addElement(createCannon(j * 20, k * 25 + 10, byte1));
                    i--;
                    break;
                }
            }
        }
        return;
    }

    // place pickups: i arrows and j bonus boxes
    void placePickups(int i, int j) {
        // Builds i + j pickups while k counts down from i + j. The first j draws (k > i) are bonus
        // boxes with types randomInt(…, 4) + 12. The last i draws are arrows with types from
        // randomInt(…, 11). drawSprites later uses the type as the iconImage frame.
        sprites = null;
        sprites = new Monster[i + j];
        int k = i + j;
        while (k > 0) {
            int l = 0;
            if (k <= i) l = GameMidlet.randomInt(GameCanvas.random, 11);
            else l = GameMidlet.randomInt(GameCanvas.random, 4) + 12;
            while (true) {
                int i1, j1;
                do {
                    do {
                        i1 = GameMidlet.randomInt(GameCanvas.random, mapCols);
                    } while (i1 == mapCols - 1);
                    j1 = GameMidlet.randomInt(GameCanvas.random, mapRows);
                } while (mapData[j1][i1] < 0 || mapData[j1][i1] > 4 || mapData[j1][i1 + 1] < 0 ||
                        mapData[j1][i1 + 1] > 4);
                boolean flag = false;
                int k1;
                // Slots fill in order, so the scan stops at the first null, and k1 is left
                // pointing at the free slot for the new pickup.
                for (k1 = 0; k1 < sprites.length; k1++) {
                    Monster monster = sprites[k1];
                    if (monster == null) break;
                    // A pickup already at exactly this spot forces a new draw. Pickups sit 5
                    // pixels above the cell top.
                    if (monster.x == i1 * 20 && monster.y == j1 * 25 - 5) {
                        flag = true;
                        break;
                    }
                }

                if (!flag) {
                    if (k <= i) {
                        sprites[k1] = new Monster(i1 * 20, j1 * 25 - 5, iconImage, 16, 16, 0, (byte) 2, (byte) l);
                    } else {
                        sprites[k1] = new Monster(i1 * 20, j1 * 25 - 5, iconImage, 16, 16, 0, (byte) 3, (byte) l);
                    }
                    k--;
                    break;
                }
            }
        }
        return;
    }

    /**
     * Kind 1 uses the 27x14 shot art. Kind 0, and any other value, uses the 20x9 cannon art.
     */
    Item createCannon(int i, int j, byte byte0) {
        switch (byte0) {
            case 0:
                return new Cannon(i, j, cannonImage, 20, 9, 0, (byte) 1, (byte) 5, (byte) 2);
            case 1:
                return new Cannon(i, j, cannonShotImage, 27, 14, 0,
                        (byte) 1, (byte) 5, (byte) 2);
        }
        return new Cannon(i, j, cannonImage, 20, 9, 0, (byte) 1, (byte) 5, (byte) 2);
    }

    // place items, cannons, pickups and characters
    void spawnLevel(byte byte0) {
        addItems(byte0);
        addCannons((byte) 5);
        arrowCount = 30 + byte0 * 4;
        placePickups(arrowCount, 5 + byte0 * 2 >> 1);
        placeMonsters();
        return;
    }

    /**
     * Each navigation code is paired with a number key: -2 with '8' (56) and -1 with '2' (50). On
     * a ladder, both switch to climbing and move.
     */
    void handleKeyOnLadder(int i) {
        switch (i) {
            case -2:
            case 56:
                player.state = STATE_CLIMB;
                player.moveDown();
                break;
            case -1:
            case 50:
                player.state = STATE_CLIMB;
                player.moveUp();
                break;
        }
        return;
    }

    /**
     * Routes the held key by the player's state. States with no case here, such as STATE_STUNNED,
     * ignore input.
     */
    void handleKey(byte byte0, int i) {
        switch (byte0) {
            case 0:
                handleKeyStanding(i);
                break;
            case 1:
                handleKeyWalking(i);
                break;
            case 2:
                handleKeyOnLadder(i);
                break;
            case 3:
                handleKeyJumping(i);
                break;
            case 4:
                handleKeyFalling(i);
                break;
            case 6:
                handleKeyClimbing(i);
                break;
        }
        return;
    }

    /**
     * The player can still steer in the air. -4, '3' and '6' set phase 0, while -3, '1' and '4'
     * set phase 1, and then walk moves. Up calls canStep(false).
     */
    void handleKeyJumping(int i) {
        switch (i) {
            case -4:
            case 51:
            case 54:
                player.phase = 0;
                player.walk();
                break;
            case -3:
            case 49:
            case 52:
                player.phase = 1;
                player.walk();
                break;
            case -1:
            case 50:
                player.canStep(false);
                break;
        }
    }

    /**
     * Behaves the same as handleKeyOnLadder, so climbing keeps responding to up and down.
     */
    void handleKeyClimbing(int i) {
        switch (i) {
            case -2:
            case 56:
                player.state = STATE_CLIMB;
                player.moveDown();
                break;
            case -1:
            case 50:
                player.state = STATE_CLIMB;
                player.moveUp();
                break;
        }
        return;
    }

    /**
     * Same steering as handleKeyJumping.
     */
    void handleKeyFalling(int i) {
        switch (i) {
            case -4:
            case 51:
            case 54:
                player.phase = 0;
                player.walk();
                break;
            case -3:
            case 49:
            case 52:
                player.phase = 1;
                player.walk();
                break;
            case -1:
            case 50:
                player.canStep(false);
                break;
        }
    }

    /**
     * Same as handleKeyStanding, but without the jump on select or '5'.
     */
    void handleKeyWalking(int i) {
        switch (i) {
            case -4:
            case 54:
                player.state = STATE_WALK;
                player.phase = 0;
                player.walk();
                break;
            case -3:
            case 52:
                player.state = STATE_WALK;
                player.phase = 1;
                player.walk();
                break;
            case -2:
            case 56:
                player.canStep(true);
                break;
            case -1:
            case 50:
                player.canStep(false);
                break;
            case 49:
                player.phase = 1;
                player.startJump();
                player.walk();
                break;
            case 51:
                player.phase = 0;
                player.startJump();
                player.walk();
                break;
        }
    }

    /**
     * Select or '5' jumps in place. '1' and '3' set phase 1 or 0 before the jump, so the jump
     * carries a direction.
     */
    void handleKeyStanding(int i) {
        switch (i) {
            case -5:
            case 53:
                player.startJump();
                break;
            case -4:
            case 54:
                player.state = STATE_WALK;
                player.phase = 0;
                player.walk();
                break;
            case -3:
            case 52:
                player.state = STATE_WALK;
                player.phase = 1;
                player.walk();
                break;
            case -2:
            case 56:
                player.canStep(true);
                break;
            case -1:
            case 50:
                player.canStep(false);
                break;
            case 49:
                player.phase = 1;
                player.startJump();
                player.walk();
                break;
            case 51:
                player.phase = 0;
                player.startJump();
                player.walk();
                break;
        }
    }

    /**
     * The player's box is narrowed by 8 pixels on each side (x + 8, width - 16), and its top is y
     * + 10 - height, the same offset used when drawing. Each overlap costs 7 health unless the
     * player is shaking or stunned. From 40, the sixth hit leaves -2 and calls
     * Controller.onPlayerDefeated.
     */
    void checkCannonHits() {
        int i = cannons.size();
        for (int j = 0; j < i; j++) {
            Cannon cannon =
                    (Cannon) cannons.elementAt(j);
            if (rectsOverlap(
                    player.x + 8,
                    player.y + 10 - player.height, player.width - 16, player.height,
                    cannon.x,
                    cannon.y - cannon.frameHeight, cannon.width, cannon.height)) {
                if (!player.shaking) {
                    if (player.state != STATE_STUNNED) {
                        player.hurt();
                        healthBar -= 7;
                        if (healthBar <= 0) {
                            Controller.onPlayerDefeated(this);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses a smaller box than the cannon test, also trimmed 8 pixels at top and bottom, so
     * brushing an enemy's edge does no harm. Enemies in state 8 are skipped.
     */
    void checkMonsterHits() {
        int i;
        // A positive disguiseTimer, which the disguise box sets to 600 ticks, makes enemies harmless
        // and also blocks stomps.
        if (player.disguiseTimer > 0) {
            return;
        }

        for (i = 0; i < monsters.length; i++) {
            if (monsters[i].state == 8) {
                continue;
            }
            if (rectsOverlap(
                    player.x + 8,
                    player.y + 10 - player.height + 8, player.width - 16, player.height - 16,
                    monsters[i].x,
                    monsters[i].y +
                            10 - monsters[i].frameData[0][1], monsters[i].width, monsters[i].height)) {
                if (!player.shaking) {
                    if (player.state != STATE_STUNNED) {
                        player.hurt();
                        healthBar -= 7;
                        if (healthBar <= 0) {
                            Controller.onPlayerDefeated(this);
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties health and runs the wipe into game-over mode, where update counts gameOverTimer.
     */
    void die() {
        healthBar = 0;
        setState(0);
        mode = MODE_GAME_OVER;
        return;
    }

    /**
     * Tests a box inset 3 pixels at the sides and 5 at top and bottom against each active pickup.
     * A touched pickup is deactivated and marked collected, and drawSprites keeps drawing it until
     * its status becomes STATE_HIDDEN. A stunned player collects nothing.
     */
    void checkBoxes() {
        int i;
        if (player.state == STATE_STUNNED) {
            return;
        }

        for (i = 0; i < sprites.length; i++) {
            if (!sprites[i].active) {
                continue;
            }
            if (rectsOverlap(
                    player.x + 3,
                    player.y + 10 - player.height + 5, player.width - 6, player.height - 10,
                    sprites[i].x,
                    sprites[i].y -
                            sprites[i].frameHeight, sprites[i].width, sprites[i].height)) {
                sprites[i].active = false;
                sprites[i].status = Monster.STATE_COLLECTED;
                // Kind 2 is an arrow: the count drops, and the last arrow ends the level.
                if (sprites[i].kind == 2) {
                    arrowCount--;
                    if (arrowCount <= 0) {
                        nextLevel();
                    }
                    continue;
                }
                if (sprites[i].kind == 3) {
                    switch (sprites[i].type) {
                        // Type 12 restores 10 health, capped at 40, so 35 becomes 40.
                        case 12:
                            healthBar += 10;
                            if (healthBar > 40) healthBar = 40;
                            break;

                        case 13:
                            player.startBoost();
                            break;

                        // Type 14 freezes every enemy at once.
                        case 14:
                            for (int j = 0; j < monsters.length; j++)
                                monsters[j].freeze();
                            break;

                        case 15:
                            // take over a random enemy's look for a while
                            switch (GameMidlet.randomInt(GameCanvas.random, 6)) {
                                case 0:
                                    player.frames = frames6;
                                    player.frameData = frameData6;
                                    player.startStun();
                                    break;
                                case 1:
                                    player.frames = frames5;
                                    player.frameData = frameData5;
                                    player.startStun();
                                    break;
                                case 2:
                                    player.frames = frames4;
                                    player.frameData = frameData4;
                                    player.startStun();
                                    break;
                                case 3:
                                    player.frames = frames3;
                                    player.frameData = frameData3;
                                    player.startStun();
                                    break;
                                case 4:
                                    player.frames = frames2;
                                    player.frameData = frameData2;
                                    player.startStun();
                                    break;
                                case 5:
                                    player.frames = frames1;
                                    player.frameData = frameData1;
                                    player.startStun();
                                    break;
                            }
                            // DISGUISE_TIME is 600 ticks of disguiseTimer, during which checkMonsterHits
                            // and checkPlayerKicks return early.
                            player.disguiseTimer = DISGUISE_TIME;
                            break;
                    }
                }
            }
        }
        return;
    }

    /**
     * Starts the wipe into level-clear mode and advances the level. Once eight levels are done,
     * the canvas is also asked for state 8.
     */
    void nextLevel() {
        setState(0);
        mode = MODE_WON;
        levelIndex++;
        if (levelIndex >= 8)
            gameCanvas.nextState = 8;
        return;
    }

    /**
     * Pickups whose status is hidden no longer animate.
     */
    void updateSprites() {
        int i;
        for (i = 0; i < sprites.length; i++)
            if (sprites[i].status != Monster.STATE_HIDDEN)
                sprites[i].animate();

        return;
    }

    /**
     * Stomp test: a 5-pixel strip at the player's feet (y - 5 to y, inset 5 at each side) against
     * a 5-pixel strip at the top of each enemy. A hit makes the enemy invulnerable and frozen, and
     * relaunches the player with jumpTimer 20.
     */
    void checkPlayerKicks() {
        int i = monsters.length;

        if (player.disguiseTimer > 0) {
            return;
        }

        for (int j = 0; j < i; j++) {
            if (monsters[j].state == 8) {
                continue;
            }
            if (rectsOverlap(
                    player.x + 5,
                    player.y - 5, player.width - 10, 5,
                    monsters[j].x + 5,
                    monsters[j].y -
                            monsters[j].frameData[0][1], monsters[j].width - 10, 5)) {
                monsters[j].startInvulnerable();
                monsters[j].freeze();
                player.startJump();
                player.jumpTimer = 20;
            }
        }

        return;
    }

    /**
     * One gameplay tick. Flyers drift even while the game is paused, but everything after the
     * pause check stops.
     */
    void updateGame() {
        int i;
        animTick++;
        if (animTick > 1000) {
            animTick = 0;
        }
        if (flyers != null)
            for (i = 0; i < flyers.size(); i++)
                ((Flyer) flyers.elementAt(i)).drift();

        if (pauseRequested) {
            return;
        }
        player.updateAnimation();
        // Stomps are tested only while falling or late in a jump (jumpTimer 10 or less). && binds
        // tighter than ||.
        if (player.state == STATE_FALL ||
                player.state == STATE_JUMP &&
                        player.jumpTimer <= 10) {
            checkPlayerKicks();
        }
        // Pickups animate, then contact damage, cannon hits and collection are tested, all before
        // enemies move this tick.
        updateSprites();
        checkMonsterHits();
        checkCannonHits();
        checkBoxes();
        for (i = 0; i < monsters.length; i++) {
            monsters[i].update();
        }
        // Replays the held key every tick.
        if (lastKey != -99) handleKey(player.state, lastKey);
        return;
    }

    /**
     * Advances one tick for the current state. The level-clear and game-over modes load their
     * images on their first tick.
     */
    @Override
    public void update() {
        switch (state) {
            case 0:
                switch (mode) {
                    case MODE_PLAY:
                        updateGame();
                        return;
                    case MODE_WON:
                        // WIN level
                        if (winImage == null)
                            winImage = GameMidlet.loadImage(winImage, "/congratuation.png");
                        animTick++;
                        if (animTick > 1000) {
                            animTick = 0;
                        }
                        // Save countdown: 35 ticks after startSave, saveProgress receives
                        // savedLevel + 1.
                        if (saving) {
                            saveTimer--;
                            if (saveTimer <= 0) {
                                stopSave();
                                GameMidlet.saveProgress(gameCanvas.savedLevel + 1, 0L);
                            }
                        }
                        // nextLevel has already raised levelIndex, so after clearing index 0 this
                        // loads /map2.dat through enterLevel(2).
                        if (nextLevelChosen) {
                            enterLevel((byte) (levelIndex + 1));
                            mode = MODE_PLAY;
                            setState(0);
                            nextLevelChosen = false;
                        }
                        return;
                    case MODE_GAME_OVER:
                        if (gameOverImage == null) {
                            gameOverImage = GameMidlet.loadImage(gameOverImage, "/gameover.png");
                        }
                        animTick++;
                        if (animTick > 1000) {
                            animTick = 0;
                        }
                        gameOverTimer++;
                        if (gameOverTimer > 60) {
                            gameOverTimer = 60;
                        }
                        return;
                }
                return;
            // The wipe lasts six ticks: wipeStep runs from 1 to 6, and the state changes once it
            // passes 5. The switch acts on nextState 0, which is the value every setState call in
            // this class passes.
            case 2:
                wipeStep++;
                if (wipeStep > 5) {
                    switch (nextState) {
                        case 0:
                            state = 0;
                            break;
                    }
                }
                break;
            case 3:
                fadeIn();
                break;
            case 4:
                updateMessage();
                break;
            case 5:
                animTick++;
                if (animTick > 1000) {
                    animTick = 0;
                }
                break;
        }
    }

    void drawBackground(Graphics graphics) {
        // For example, a 100-pixel image with offset -250 is drawn at x -250, -152, -54, 44, 142
        // and so on up to the screen width, then again one image height lower.
        int i = backgroundImage.getWidth();
        // Tiles the background across and down from backgroundOffset. Each copy is placed 2 px short of
        // the image width so neighbouring copies overlap.
        int j = backgroundOffset;
        for (int k = 0; k < gameCanvas.getHeight(); ) {
            for (; j < gameCanvas.getWidth(); j += i - 2)
                graphics.drawImage(backgroundImage, j, k, 0);

            k += backgroundImage.getHeight();
            j = backgroundOffset;
        }
        return;
    }

    /**
     * Draws the player according to its state. Every branch anchors the frame so that its bottom
     * sits at screenY + 10.
     */
    void drawPlayer(Graphics graphics) {
        // While shaking, an explosion is drawn above the player and the sprite blinks: animTick /
        // 2 % 2 hides it for ticks 0 and 1, shows it for 2 and 3, and so on.
        if (player.shaking) {
            GameMidlet.drawFrame(graphics, explodeImage,
                    player.x + cameraX,
                    (player.y + 10 -
                            player.frameData[0][1]) + cameraY - 20, 32, 17, animTick / 4 % 3);
            if (animTick / 2 % 2 == 0) {
                return;
            }
        }
        switch (player.state) {
            case 0:
                if (player.phase == 0)
                    GameMidlet.drawFrame(graphics, player.frames[0], screenX, screenY + 10
                            - player.frameData[0][1], player.frameData[0][0], player.frameData[0][1], 0);
                else
                    GameMidlet.drawFrameTransformed(graphics, directGraphics, player.frames[0], screenX, screenY + 10
                            - player.frameData[0][1], player.frameData[0][0], player.frameData[0][1], 0, 5);

                break;

            // Walk frames advance every 4 ticks through 5 frames: animTick 0 to 3 shows frame 0,
            // 16 to 19 frame 4, and 20 to 23 frame 0 again.
            case 1:
                if (player.phase == 0)
                    GameMidlet.drawFrame(graphics, player.frames[0], screenX, screenY + 10
                            - player.frameData[0][1], player.frameData[0][0], player.frameData[0][1], animTick / 4 % 5);
                else
                    GameMidlet.drawFrameTransformed(graphics, directGraphics, player.frames[0], screenX, screenY + 10
                            - player.frameData[0][1], player.frameData[0][0], player.frameData[0][1], animTick / 4 % 5, 5);

                break;
            case 2:
                GameMidlet.drawFrame(graphics, player.frames[1], screenX, screenY + 10
                        - player.frameData[1][1], player.frameData[1][0], player.frameData[1][1], 0);

                break;
            case 3:
                // The jump frame is (20 - jumpTimer) / 3, which gives 0 at jumpTimer 20, 3 at 11
                // and 6 at 2.
                if (player.frames.length > 2) {
                    if (player.phase == 0)
                        GameMidlet.drawFrame(graphics, player.frames[2], screenX, screenY + 10
                                - player.frameData[2][1], player.frameData[2][0], player.frameData[2][1], (20 - player.jumpTimer) / 3);
                    else
                        GameMidlet.drawFrameTransformed(graphics, directGraphics, player.frames[2], screenX, screenY + 10
                                - player.frameData[2][1], player.frameData[2][0], player.frameData[2][1], (20 - player.jumpTimer) / 3, player.frameData[2][2]);

                } else {
                    if (player.phase == 0)
                        GameMidlet.drawFrame(graphics, player.frames[0], screenX, screenY + 10
                                - player.frameData[0][1], player.frameData[0][0], player.frameData[0][1], animTick / 4 % 5);
                    else
                        GameMidlet.drawFrameTransformed(graphics, directGraphics, player.frames[0], screenX, screenY + 10
                                - player.frameData[0][1], player.frameData[0][0], player.frameData[0][1], animTick / 4 % 5, 5);

                }

                break;

            case 4:
                if (player.phase == 0)
                    GameMidlet.drawFrame(graphics, player.frames[0], screenX, screenY + 10
                            - player.frameData[0][1], player.frameData[0][0], player.frameData[0][1], animTick / 4 % 5);
                else
                    GameMidlet.drawFrameTransformed(graphics, directGraphics, player.frames[0], screenX, screenY + 10
                            - player.frameData[0][1], player.frameData[0][0], player.frameData[0][1], animTick / 4 % 5, 5);

                break;

            case 6:
                GameMidlet.drawFrame(graphics, player.frames[1], screenX, screenY + 10
                        - player.frameData[1][1], player.frameData[1][0], player.frameData[1][1], animTick / 4 % 5);

                break;

            case 7:
                // A stunned player shows the 42x43 skull, shifted 10 pixels left, with frame (32 -
                // stunTimer) / 6 % 4.
                GameMidlet.drawFrame(graphics, skullImage, screenX - 10, screenY + 10
                        - 40, 42, 43, (32 - player.stunTimer) / 6 % 4);
                break;
        }
    }

    void drawItems(Graphics graphics) {
        int i = items.size();
        for (int j = 0; j < i; j++) {
            Item item = (Item) items.elementAt(j);
            // Screen x is world x plus cameraX. Anything outside the view plus one frame of
            // margin is skipped.
            if (item.x <= -cameraX - item.frameWidth ||
                    item.x >= -cameraX + gameCanvas.getWidth() ||
                    item.y <= -cameraY ||
                    item.y >= -cameraY + gameCanvas.getHeight() + item.frameHeight)
                continue;
            GameMidlet.drawFrame(graphics, item.image, item.x + cameraX, (item.y + 10 - item.frameHeight) + cameraY, item.frameWidth, item.frameHeight, item.frame);
        }

        return;
    }

    /**
     * Flyers are drawn as whole images. The culling margins 75 and 48 match the bubble size passed
     * in addFlyers.
     */
    void drawFlyers(Graphics graphics) {
        int i;

        if (flyers == null) {
            return;
        }
        for (i = 0; i < flyers.size(); i++) {
            Flyer flyer = (Flyer) flyers.elementAt(i);
            if (flyer.x <= -cameraX - 75 ||
                    flyer.x >= -cameraX + gameCanvas.getWidth() ||
                    flyer.y <= -cameraY ||
                    flyer.y >= -cameraY + gameCanvas.getHeight() + 48) continue;
            graphics.drawImage(flyer.image, flyer.x +
                    cameraX, flyer.y + cameraY, 0);
        }

        return;
    }

    /**
     * Paints back to front: background, flyers, tiles, then actors and the HUD. In play the player
     * is drawn first, so enemies, items and pickups cover it.
     */
    void paint(Graphics graphics) {
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        drawBackground(graphics);
        drawFlyers(graphics);
        drawTiles(graphics);
        switch (mode) {
            case MODE_PLAY:
                drawPlayer(graphics);
                drawMonsters(graphics);
                drawItems(graphics);
                drawCannons(graphics);
                drawSprites(graphics);
                drawHud(graphics);
                if (pauseRequested) {
                    drawPauseMenu(graphics);
                    return;
                }
                drawSoftKeys(graphics, true, false, gameCanvas);
                return;
            case MODE_WON:
                // WIN
                if (winImage != null) {
                    drawWin(graphics);
                    if (saving) {
                        drawProgress(graphics);
                    }
                }
                break;
            case MODE_GAME_OVER:
                // GAME OVER
                if (gameOverImage != null)
                    drawGameOver(graphics);
                break;
        }
    }

    /**
     * Three menu rows at y 55, 73 and 90, built from arrowImage frames. The cursor at 55 +
     * winCursor * 18 lines up with them at 55, 73 and 91.
     */
    void drawWin(Graphics graphics) {
        GameMidlet.drawBox(graphics, 50, 47, 90, 65,
                0xfde87b, 0xfde87b);
        GameMidlet.drawFrame(graphics, arrowImage, 75, 55, 27, 13, 1);
        GameMidlet.drawFrame(graphics, arrowImage, 103, 55, 27, 13, 2);
        GameMidlet.drawFrame(graphics, arrowImage, 75, 73, 27, 13, 3);
        GameMidlet.drawFrame(graphics, arrowImage, 103, 73, 27, 13, 2);
        GameMidlet.drawFrame(graphics, arrowImage, 75, 90, 27, 13, 0);
        GameMidlet.drawFrame(graphics, arrowImage, 103, 90, 27, 13, 2);
        GameMidlet.drawFrame(graphics, selectImage, 60, 55 + winCursor * 18, 12, 12, animTick % 2);
        graphics.drawImage(winImage, (gameCanvas.getWidth() - winImage.getWidth()) / 2, gameCanvas.getHeight() - winImage.getHeight(), 0);
        return;
    }

    /**
     * The empty bar (frame 0) is drawn first. A clip healthBar pixels wide from x 21 then shows
     * the image shifted 20 pixels left, exposing its second 41-pixel frame. For example, health 20
     * fills half the bar.
     */
    void drawHud(Graphics graphics) {
        GameMidlet.drawFrame(graphics, iconImage, 130, 3, 16, 16, 4);
        drawNumber(graphics, arrowCount, 150, 3);
        GameMidlet.drawFrame(graphics, iconImage, 3, 3, 16, 16, 12);
        GameMidlet.drawFrame(graphics, hudBarImage, 20, 5, 41, 9, 0);
        graphics.setClip(21, 5, healthBar, 9);
        graphics.drawImage(hudBarImage, -20, 5, 0);
        graphics.setClip(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
        graphics.drawImage(lifeImage, 70, 3, 0);
        drawNumber(graphics, levelIndex + 1, 110, 5);
        return;
    }

    /**
     * Draws one 10x11 digit frame per decimal digit, 11 pixels apart, so 125 draws frames 1, 2 and
     * 5 at x, x + 11 and x + 22. A negative value would make parseInt throw on the '-'.
     */
    void drawNumber(Graphics graphics, int i, int j, int k) {
        String s = String.valueOf(i);
        int l = 0;
        int i1 = 0;
        int j1 = s.length();
        int k1 = j;
        for (; l < j1; l++) {
            i1 = Integer.parseInt(s.substring(l, l + 1));
            GameMidlet.drawFrame(graphics, digitImage, k1, k, 10, 11, i1);
            k1 += 11;
        }

        return;
    }

    /**
     * Collected pickups keep drawing until their status is hidden. While spawnTimer is above 10
     * the icon shows. From 10 down, a 32x32 hit effect plays frame 5 - spawnTimer / 2, which is 0
     * at 10 and 5 at 0.
     */
    void drawSprites(Graphics graphics) {
        int i;
        for (i = 0; i < sprites.length; i++) {
            if (!sprites[i].active &&
                    sprites[i].status == Monster.STATE_HIDDEN) {
                continue;
            }
            if (sprites[i].x <= -cameraX - 16 ||
                    sprites[i].x >= -cameraX + gameCanvas.getWidth() ||
                    sprites[i].y <= -cameraY ||
                    sprites[i].y >= -cameraY + gameCanvas.getHeight() + 16) {
                continue;
            }
            if (sprites[i].spawnTimer > 10) {
                if (sprites[i].kind == 2) {
                    // A spinning arrow offsets animTick by its type, so arrows of different types
                    // turn out of step. Other pickups show their type as a still frame.
                    GameMidlet.drawFrame(graphics, sprites[i].image, sprites[i].x +
                                    cameraX, sprites[i].y +
                                    cameraY - sprites[i].frameHeight, sprites[i].frameWidth, sprites[i].frameHeight,
                            sprites[i].status == Monster.STATE_SPINNING ? Math.abs(animTick - sprites[i].type) / 4 % 11 : sprites[i].type);
                } else
                if (sprites[i].kind == 3) {
                    GameMidlet.drawFrame(graphics, sprites[i].image, sprites[i].x +
                            cameraX, sprites[i].y + cameraY - sprites[i].frameHeight, sprites[i].frameWidth, sprites[i].frameHeight, sprites[i].type);
                }
                continue;
            } else {
                GameMidlet.drawFrame(graphics, hitImage, sprites[i].x + cameraX - 8, sprites[i].y + cameraY - 16 - 8,
                        32, 32, 5 - sprites[i].spawnTimer / 2);
                continue;
            }

        }

        return;
    }

    /**
     * Each cannon cycles its frames every 5 ticks, which requires frameCount to be above zero.
     */
    void drawCannons(Graphics graphics) {
        int i = cannons.size();
        for (int j = 0; j < i; j++) {
            Cannon cannon =
                    (Cannon) cannons.elementAt(j);
            if (cannon.x <= -cameraX - 40 ||
                    cannon.x >= -cameraX + gameCanvas.getWidth() ||
                    cannon.y <= -cameraY ||
                    cannon.y >= -cameraY + gameCanvas.getHeight() + 40)
                continue;
            GameMidlet.drawFrame(graphics, cannon.image, cannon.x +
                            cameraX, cannon.y - cannon.frameHeight + cameraY, cannon.frameWidth, cannon.frameHeight,
                    (animTick / 5) % cannon.frameCount);
        }

        return;
    }

    /**
     * Draws each on-screen enemy by state, with the same bottom anchor as the player. Invulnerable
     * enemies also get the bomb overlay, and state 8 adds an explosion above the standing frame.
     */
    void drawMonsters(Graphics graphics) {
        if (monsters == null) return;
        int i = monsters.length;
        for (int j = 0; j < i; j++) {
            if (monsters[j].x <= -cameraX - 40 ||
                    monsters[j].x >= -cameraX + gameCanvas.getWidth() ||
                    monsters[j].y <= -cameraY ||
                    monsters[j].y >= -cameraY + gameCanvas.getHeight() + 40) continue;
            // Bomb frame is (10 - invulnerableTimer) >> 1: frame 0 at 10, frame 5 at 0.
            if (monsters[j].invulnerable) {
                GameMidlet.drawFrame(graphics, bombImage,
                        monsters[j].x +
                                cameraX, (monsters[j].y -
                                monsters[j].frameData[0][1]) + cameraY - 10, 40, 21, (10 -
                        monsters[j].invulnerableTimer >> 1));
            }
            switch (monsters[j].state) {
                case 0:
                    if (monsters[j].phase == 0)
                        GameMidlet.drawFrame(graphics, monsters[j].frames[0], monsters[j].x +
                                cameraX, monsters[j].y + 10 -
                                monsters[j].frameData[0][1] + cameraY, monsters[j].frameData[0][0], monsters[j].frameData[0][1], 0);
                    else
                        GameMidlet.drawFrameTransformed(graphics, directGraphics, monsters[j].frames[0], monsters[j].x +
                                        cameraX, monsters[j].y + 10 -
                                        monsters[j].frameData[0][1] + cameraY, monsters[j].frameData[0][0], monsters[j].frameData[0][1], 0, 5);

                    break;

                case 1:
                    if (monsters[j].phase == 0)
                        GameMidlet.drawFrame(graphics, monsters[j].frames[0], monsters[j].x +
                                cameraX, monsters[j].y + 10 -
                                monsters[j].frameData[0][1] + cameraY, monsters[j].frameData[0][0], monsters[j].frameData[0][1], animTick / 4 % 5);
                    else
                        GameMidlet.drawFrameTransformed(graphics, directGraphics, monsters[j].frames[0], monsters[j].x +
                                cameraX, monsters[j].y + 10 -
                                monsters[j].frameData[0][1] + cameraY, monsters[j].frameData[0][0], monsters[j].frameData[0][1], animTick / 4 % 5, 5);

                    break;

                case 2:
                    GameMidlet.drawFrame(graphics, monsters[j].frames[1], monsters[j].x +
                                    cameraX, monsters[j].y + 10 -
                                    monsters[j].frameData[1][1] + cameraY, monsters[j].frameData[1][0], monsters[j].frameData[1][1],
                            0);

                    break;

                case 4:
                    if (monsters[j].phase == 0)
                        GameMidlet.drawFrame(graphics, monsters[j].frames[0], monsters[j].x +
                                cameraX, monsters[j].y + 10 -
                                monsters[j].frameData[0][1] + cameraY, monsters[j].frameData[0][0], monsters[j].frameData[0][1], 0);
                    else
                        GameMidlet.drawFrameTransformed(graphics, directGraphics, monsters[j].frames[0], monsters[j].x +
                                cameraX, monsters[j].y + 10 -
                                monsters[j].frameData[0][1] + cameraY, monsters[j].frameData[0][0], monsters[j].frameData[0][1], 0, 5);

                    break;

                case 6:
                    GameMidlet.drawFrame(graphics, monsters[j].frames[1], monsters[j].x +
                                    cameraX, monsters[j].y + 10 -
                                    monsters[j].frameData[1][1] + cameraY, monsters[j].frameData[1][0], monsters[j].frameData[1][1],
                            animTick / 4 % 5);
                    break;

                case 7:
                    GameMidlet.drawFrame(graphics, skullImage, monsters[j].x - 10 +
                            cameraX, monsters[j].y + 10 -
                            40 + cameraY, 42, 43, (32 - monsters[j].stunTimer) / 6 % 4);
                    break;

                case 8:
                    if (monsters[j].phase == 0)
                        GameMidlet.drawFrame(graphics, monsters[j].frames[0], monsters[j].x +
                                cameraX, monsters[j].y + 10 -
                                monsters[j].frameData[0][1] + cameraY, monsters[j].frameData[0][0], monsters[j].frameData[0][1], 0);
                    else
                        GameMidlet.drawFrameTransformed(graphics, directGraphics, monsters[j].frames[0], monsters[j].x +
                                cameraX, monsters[j].y + 10 -
                                monsters[j].frameData[0][1] + cameraY, monsters[j].frameData[0][0], monsters[j].frameData[0][1], 0, 5);

                    GameMidlet.drawFrame(graphics, explodeImage, monsters[j].x +
                                    cameraX, monsters[j].y + 10 -
                                    monsters[j].frameData[0][1] + cameraY - 20, 32, 17,
                            animTick / 4 % 3);
                    break;
            }
        }

        return;
    }

    /**
     * Routes drawing by state. States 3 and 4 share drawMessage, which picks its panel colour
     * itself.
     */
    @Override
    public void render(Graphics graphics) {
        switch (state) {
            case 0:
                paint(graphics);
                break;
            case 1:
                drawLoading(graphics);
                break;
            case 2:
                drawTransition(graphics);
                break;
            case 3:
            case 4:
                drawMessage(graphics);
                break;
            case 5:
                Controller.paintScreen(graphics, this);
                break;
            case 6:
                Controller.paintOverlay(graphics);
                break;
        }
    }

    /**
     * Only states 5, 3 and 0 accept keys. Presses made while loading, wiping or showing a queued
     * message are dropped.
     */
    @Override
    public void onKey(int i) {
        if (state == 5) {
            Controller.keyPressed(i, this);
            return;
        }
        if (state == 3) {
            handleDialogKey(i);
            return;
        }
        if (state != 0) {
            return;
        }
        switch (mode) {
            case MODE_PLAY:
                // Pause menu: -7 resumes, and select or '5' acts on pauseChoice. -2 or '8' moves
                // the cursor down a row and -1 or '2' moves it up, wrapping within 0 to 2.
                if (pauseRequested) {
                    switch (i) {
                        case -7:
                            pauseRequested = false;
                            break;
                        case -6:
                        case -5:
                        case 53:
                            switch (pauseChoice) {
                                case 0:
                                    pauseRequested = false;
                                    break;
                                case 1:
                                    // Choice 1 toggles sound and starts or stops the music to
                                    // match.
                                    if (gameCanvas.resources.soundEnabled) {
                                        gameCanvas.resources.soundEnabled = false;
                                        gameCanvas.sound.stop((byte) 1);
                                    } else {
                                        gameCanvas.resources.soundEnabled = true;
                                        gameCanvas.sound.play((byte) 1);
                                    }
                                    break;
                                case 2:
                                    // Choice 2 asks the canvas for state 1 and stops the music.
                                    gameCanvas.nextState = 1;
                                    if (gameCanvas.resources.soundEnabled) {
                                        gameCanvas.sound.stop((byte) 1);
                                    }
                                    break;
                            }
                            break;
                        case -2:
                        case 56:
                            pauseChoice++;
                            if (pauseChoice > 2) {
                                pauseChoice = 0;
                            }
                            break;
                        case -1:
                        case 50:
                            pauseChoice--;
                            if (pauseChoice < 0) {
                                pauseChoice = 2;
                            }
                            break;
                    }
                    return;
                }
                // -6 opens the pause menu and -7 goes to Controller.onBackPressed. Any other key
                // becomes the held key.
                if (i == -6) {
                    pauseRequested = true;
                    return;
                }
                if (i == -7) {
                    Controller.onBackPressed(this);
                    return;
                }
                lastKey = i;
                break;
            case MODE_WON:
                // Keys are ignored while a save runs. Choosing continue stores levelIndex, which
                // is already advanced, as savedLevel, and update then loads that level.
                if (!saving) {
                    switch (i) {
                        case -6:
                        case -5:
                        case 53:
                            switch (winCursor) {
                                case 0:
                                    gameCanvas.savedLevel = levelIndex;
                                    nextLevelChosen = true;
                                    break;
                                case 1:
                                    startSave();
                                    break;
                                case 2:
                                    gameCanvas.nextState = 1;
                                    if (gameCanvas.resources.soundEnabled) {
                                        gameCanvas.sound.stop((byte) 1);
                                    }
                                    break;
                            }
                            return;
                        case -2:
                        case 56:
                            winCursor++;
                            if (winCursor > 2) {
                                winCursor = 0;
                            }
                            break;
                        case -1:
                        case 50:
                            winCursor--;
                            if (winCursor < 0) {
                                winCursor = 2;
                            }
                            break;
                    }

                    return;
                }
                break;
            case MODE_GAME_OVER:
                // A key leaves the screen only once the image has settled, at gameOverTimer 60.
                if (gameOverTimer == 60) {
                    gameCanvas.nextState = 1;
                    if (gameCanvas.resources.soundEnabled) {
                        gameCanvas.sound.stop((byte) 1);
                    }
                }
                return;

        }
        return;
    }

    /**
     * Clears the held key and, if the player is walking or climbing, drops back to standing or
     * resting on the ladder so the animation stops.
     */
    public void clearPendingKey(int i) {
        lastKey = -99;
        if (player == null)
            return;
        if (player.state == STATE_WALK)
            player.state = STATE_STAND;
        else if (player.state == STATE_CLIMB)
            player.state = STATE_ON_LADDER;
        return;
    }

    void drawTransition(Graphics graphics) {
        switch (wipeKind) {
            case 0:
                drawWipeVertical(graphics);
                break;
            case 1:
                drawWipeHorizontal(graphics);
                break;
            case 2:
                drawWipeBoth(graphics);
                break;
        }
        return;
    }

    /**
     * Black stripes start every 10 pixels and widen by 2 per step, so at wipeStep 5 they are 10
     * wide and cover the screen. width / 10 + 1 stripes also cover a partial last one: 18 stripes
     * for 176 pixels.
     */
    void drawWipeVertical(Graphics graphics) {
        int i = graphics.getColor();
        graphics.setColor(0, 0, 0);
        int j = 0;
        do {
            if (j >= gameCanvas.getWidth() / 10 + 1)
                break;
            graphics.fillRect(j * 10, 0, wipeStep * 2, gameCanvas.getHeight());
            j++;
        } while (true);
        graphics.setColor(i);
        return;
    }

    /**
     * Same as the vertical wipe, but with rows spaced 10 pixels apart.
     */
    void drawWipeHorizontal(Graphics graphics) {
        int i = graphics.getColor();
        graphics.setColor(0, 0, 0);
        int j = 0;
        do {
            if (j >= gameCanvas.getHeight() / 10 + 1)
                break;
            graphics.fillRect(0, j * 10, gameCanvas.getWidth(), wipeStep * 2);
            j++;
        } while (true);
        graphics.setColor(i);
        return;
    }

    /**
     * Two bars grow 18 pixels per step from opposite sides, so at wipeStep 5 each is 90 wide.
     */
    void drawWipeBoth(Graphics graphics) {
        int i = graphics.getColor();
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, wipeStep * 18, gameCanvas.getHeight());
        graphics.fillRect(gameCanvas.getWidth() - wipeStep * 18, 0, wipeStep * 18, gameCanvas.getHeight());
        graphics.setColor(i);
        return;
    }

    /**
     * Every state change here goes through a wipe: state 2 with a fresh step count and a random
     * style, ending at nextState.
     */
    void setState(int i) {
        wipeStep = 0;
        nextState = i;
        wipeKind = (byte) GameMidlet.randomInt(random, 3);
        state = 2;
        return;
    }

    /**
     * The bar width scales by progress / progressMax in long arithmetic. On a 176-pixel screen the
     * inner width is 150, and progress 45 gives 150 * 100 * 45 / 100 / 100 = 67 pixels.
     * startProgress sets progressMax before entering state 1, so it is never zero here.
     */
    void drawLoading(Graphics graphics) {
        int color = graphics.getColor();
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
        int h = 30;
        int w = gameCanvas.getWidth() - 6;
        drawPanel(graphics, 3, (gameCanvas.getHeight() - h >> 1) - 30, w, h, 100, 0, 0, 250, -1, -1, 5, 2, true);
        int w2 = gameCanvas.getWidth() - 20;
        int x2 = 10;
        int h2 = 10;
        int y2 = (gameCanvas.getHeight() - h2 >> 1) - 30;
        drawBorderRect(graphics, x2, y2, w2, h2, 0);
        graphics.setColor(0xffff00);
        graphics.fillRect(x2 + 3, y2 + 3, (int) (((long) ((w2 - 6) * 100) * progress / progressMax) / 100L), h2 - 4);
        graphics.setColor(color);
    }

    @Override
    public void onHide() {
    }

    /**
     * Pauses only during active play.
     */
    public void requestPause() {
        if (state == 0 && mode == MODE_PLAY) {
            pauseRequested = true;
        }
    }

    /**
     * Reads /map<n>.dat as one row-count byte, one column-count byte, then rows * columns cell
     * bytes, row by row. The byte cast turns a stored 255 into -1 (empty), and counts above 127
     * would read as negative. Only IOException is caught: if the resource is not found,
     * getResourceAsStream returns null and the first read throws.
     */
    void loadMap(int levelSelect) {
        InputStream inputstream =  getClass().getResourceAsStream((new StringBuffer()).append("/map").append(levelSelect).append(".dat").toString());
        try {
            mapData = null;
            System.gc();
            mapRows = (byte) inputstream.read();
            mapCols = (byte) inputstream.read();
            mapData = new byte[mapRows][mapCols];
            for (int j = 0; j < mapRows; j++) {
                for (int i = 0; i < mapCols; i++)
                    mapData[j][i] = (byte) inputstream.read();

            }

            inputstream.close();
        } catch (IOException e) {
        }
        mapWidth = mapCols * 20; //MAP_TILE_WIDTH = 20
        mapHeight = mapRows * 25; //MAP_TILE_HEIGHT = 25
        return;
    }

    // centers the camera on the given map position and scrolls the background
    public void scrollTo(int i, int j, boolean flag) {
        if (!flag) {
            return;
        }
        int k = cameraX;
        // A map narrower than the screen is centred with a positive offset.
        if (mapWidth < gameCanvas.getWidth()) {
            cameraX = (gameCanvas.getWidth() - mapWidth) / 2;
            screenX = cameraX + i;
        } else if (i < viewCenterX) {
            cameraX = 0;
            screenX = i;
        } else if (i >= mapWidth - gameCanvas.getWidth() + viewCenterX) {
            cameraX = -(mapWidth - gameCanvas.getWidth());
            screenX = i - Math.abs(cameraX);
        } else {
            cameraX = -(i - viewCenterX);
            screenX = i - Math.abs(cameraX);
        }
        if (mapHeight < gameCanvas.getHeight()) {
            cameraY = (gameCanvas.getHeight() - mapHeight) / 2;
            screenY = cameraY + j;
        } else if (j < viewCenterY) {
            cameraY = 0;
            screenY = j;
        } else if (j > mapHeight - gameCanvas.getHeight() + viewCenterY) {
            cameraY = -(mapHeight - gameCanvas.getHeight());
            screenY = j - Math.abs(cameraY);
        } else {
            cameraY = -(j - viewCenterY);
            screenY = j - Math.abs(cameraY);
        }
        // The background moves by half the player's speed against the camera's direction, so speed
        // 4 shifts it 2 pixels.
        if (k != cameraX) {
            if (k > cameraX)
                backgroundOffset -= player.speed / 2;
            else
                backgroundOffset += player.speed / 2;
        }
        return;
    }

    /**
     * Draws only the cells in view. The first column is -cameraX / 20 and the sub-tile shift is
     * -cameraX % 20. With cameraX -130 drawing starts at column 6, shifted 10 pixels, and a
     * 176-wide screen spans columns 6 to 16, one extra because of the shift. The end indices are
     * clamped to the map.
     */
    void drawTiles(Graphics graphics) {
        int i, j, k, l, i1, j1, k1, l1, i2, j2;
        l = -cameraX / 20;
        j1 = -cameraY / 25;
        i = l + gameCanvas.getWidth() / 20 + 1;
        k = j1 + gameCanvas.getHeight() / 25 + 1;
        i1 = -cameraX % 20;
        j2 = -cameraY % 25;
        if (i1 != 0)
            i++;
        if (j2 != 0)
            k++;
        k1 = 0;
        l1 = 0;
        if (i >= mapCols)
            i = mapCols - 1;
        if (k >= mapRows)
            k = mapRows - 1;
        for (i2 = j1; i2 <= k; i2++) {
            for (j = l; j <= i; j++) {
                byte byte0 = mapData[i2][j];
                // Negative cells and values above 7 draw nothing.
                if (byte0 >= 0) {
                    if (byte0 <= 4) {
                        GameMidlet.drawFrame(graphics, tileImageA, k1 * 20 - i1,
                                l1 * 25 - j2, 20, 25, byte0);
                    } else if (byte0 <= 7)
                        GameMidlet.drawFrame(graphics, tileImageB, k1 * 20 - i1,
                                l1 * 25 - j2, 23, 25, byte0 - 5);

                }
                k1++;
            }

            l1++;
            k1 = 0;
        }

        return;
    }

    // 0: free, 1: blocked, 2: open space below
    public byte collisionAt(int x, int y, byte kind, byte dir) {
        // The point becomes cell (x / 20, y / 25). Points off the map, or within 31 pixels of the
        // top, report blocked. For kind 0, a solid tile in the row at y - 31, in this cell or the
        // one to its right, counts as a ceiling; y 60 checks row 1.
        boolean flag = false;
        int col1 = x / 20;
        int row1 = y / 25;
        if (row1 + 1 >= mapRows) flag = true;
        if (col1 >= mapCols || col1 < 0 || row1 < 0 || row1 >= mapRows)
            return 1;

        if (y - 31 < 0)
            return 1;
        // ceiling
        if (y - 31 > 0 && kind == 0 &&
                ((mapData[(y - 31) / 25][col1] >= 0 && mapData[(y - 31) / 25][col1] <= 4) ||
                        (mapData[(y - 31) / 25][col1 + 1] >= 0 && mapData[(y - 31) / 25][col1 + 1] <= 4)))
            return 1;

        // Returns 2 only when all four footprint tiles are empty (-1), or all four are above 4,
        // and only for kinds 0, 1 and 4. In the last row the map's bottom edge is the floor.
        if (!flag && (mapData[row1][col1 + 1] == -1 && mapData[row1][col1] == -1 && mapData[row1 + 1][col1 + 1] == -1 &&
                mapData[row1 + 1][col1] == -1 ||
                mapData[row1][col1 + 1] > 4
                && mapData[row1][col1] > 4
                && mapData[row1 + 1][col1 + 1] > 4
                && mapData[row1 + 1][col1] > 4) &&
                (kind == 1 || kind == 0 || kind == 4))
            return 2;

        // Kind 2 asks only whether the cell holds tile 2.
        if (kind == 2) {
            if (mapData[row1][col1] == 2)
                return 0;
            else
                return 1;
        }


        // Otherwise, a solid tile in the cell or the cell to its right blocks. The spawners avoid
        // the last column because this reads column + 1.
        if (mapData[row1][col1] >= 0 && mapData[row1][col1] <= 4) return 1;
        if (mapData[row1][col1 + 1] >= 0 && mapData[row1][col1 + 1] <= 4) return 1;

        return 0;
    }

    // 3 when the tile is one of the tiles 5..7, otherwise 1
    public byte specialTileAt(int i, int j, byte byte0, byte byte1) {
        // The probe column comes from x plus an offset: 5 when byte1 is non-zero, byte0 otherwise.
        // For example, x 37 with byte0 3 gives column 2.
        int k = (byte1 != 0 ? 5 : byte0);
        int l = (i + k) / 20;
        int l2 = j / 25;

        if (l >= mapCols || l < 0 || l2 < 0 || l2 >= mapRows)
            return 1;


        if (j - 37 < 0)
            return 1;

        if (mapData[l2][l] >= 5
                && mapData[l2][l] <= 7)
            return 3;

        return 1;
    }

    public byte canMove(int i, int j, boolean flag, byte byte0, byte byte1, byte byte2) {
        // Answers 0 when the probe cell is empty or holds 5 to 7, and 1 otherwise. For byte2 0 the
        // probe sits 25 pixels right of x; otherwise it sits at x. Points off the map, past
        // mapWidth - 15, or within 37 pixels of the top are blocked.
        int k = (byte2 == 0 ? 25 : 0);
        int col1 = ((i + k)) / 20;
        int row1 = j / 25;

        if (i < 0 || j < 0 || i + (byte2 == 0 ? 25 : 0) > mapWidth - 15 || j > mapHeight ||
                col1 >= mapCols || col1 < 0 || row1 < 0 || row1 >= mapRows)
            return 1;


        if (j - 37 < 0)
            return 1;

        if (mapData[row1][col1] == -1 || (mapData[row1][col1] >= 5 && mapData[row1][col1] <= 7))
            return 0;
        return 1;
    }

    /**
     * Each rectangle is x, y, width, height. The comparisons are strict, so touching edges do not
     * count: a box at x 0 with width 10 and one at x 10 do not overlap.
     */
    boolean rectsOverlap(int i, int j, int k, int l, int i1, int j1, int k1, int l1) {
        // fully contained?
        if (i > i1 && i + k < i1 + k1 && j > j1 && j + l < j1 + l1)
            return true;
        // overlap?
        if (i < i1 + k1 && i + k > i1 && j < j1 + l1 && j + l > j1)
            return true;

        return false;
    }

    /**
     * Treats each actor's y as its bottom edge, with the top at y - height.
     */
    boolean boundsOverlap(Actor rs, Actor rs1) {

        int j = rs.y - rs.height;
        int k = rs1.y - rs1.height;

        int actor1Left = rs.x;
        int actor1Right = rs.x + rs.width;
        int actor1Top = j;
        int actor1Bottom = j + rs.height;
        int actor2Left = rs1.x;
        int actor2Right = rs1.x + rs1.width;
        int actor2Top = k;
        int actor2Bottom = k + rs1.height;
        // fully contained?
        if (actor1Left > actor2Left && actor1Right < actor2Right &&
                actor1Top > actor2Top && actor1Bottom < actor2Bottom)
            return true;
        // overlap?
        else if (actor1Left < actor2Right && actor1Right > actor2Left &&
                actor1Top < actor2Bottom && actor1Bottom > actor2Top)
            return true;

        return false;
    }

    /**
     * A centred 100x70 box with rows at +10, +30 and +50, matching the cursor at 10 + pauseChoice
     * * 20. The sound row shows pauseImage frame 1 when sound is on and frame 0 when it is off.
     */
    void drawPauseMenu(Graphics graphics) {
        int j = (gameCanvas.getWidth() - 100) / 2;
        int k = (gameCanvas.getHeight() - 70) / 2;

        GameMidlet.drawBox(graphics, j, k, 100, 70, 0xfde87b, 0xfde87b);
        GameMidlet.drawFrame(graphics, arrowImage, j + 30, k + 10, 27, 13, 1);
        GameMidlet.drawFrame(graphics, arrowImage, j + 27 + 30, k + 10, 27, 13, 2);
        GameMidlet.drawFrame(graphics, arrowImage, j + 30, k + 30, 27, 13, 4);
        if (!gameCanvas.resources.soundEnabled) {
            GameMidlet.drawFrame(graphics, pauseImage, j + 27 + 30, k + 30, 14, 13, 0);
        } else {
            GameMidlet.drawFrame(graphics, pauseImage, j + 27 + 30, k + 30, 14, 13, 1);
        }
        GameMidlet.drawFrame(graphics, arrowImage, j + 30, k + 50, 27, 13, 0);
        GameMidlet.drawFrame(graphics, arrowImage, j + 27 + 30, k + 50, 27, 13, 2);
        GameMidlet.drawFrame(graphics, selectImage, j + 12, k + 10 + pauseChoice * 20, 12, 12, animTick / 4 % 2);
        return;
    }

    /**
     * Runs once per paint. Velocity grows by 34 in fixed point each call while gameOverTimer is
     * under 46. Passing the floor at 100 pixels (3200) reflects the overshoot and reverses the
     * velocity at half strength; after 45 the bounce stops.
     */
    void drawGameOver(Graphics graphics) {
        int j = 100;
        bounceY += bounceVelocity;
        if (gameOverTimer < 46) {
            bounceVelocity += 34;
        } else {
            bounceVelocity = 0;
        }
        if (bounceY > j << 5) {
            bounceY = (j << 5) - (bounceY - (j << 5));
            bounceVelocity = -(bounceVelocity / 2);
            if (gameOverTimer > 45) {
                bounceVelocity = 0;
            }
        }
        graphics.drawImage(gameOverImage, (gameCanvas.getWidth() -
                gameOverImage.getWidth()) / 2, bounceY >> 5, 0);
        // The prompt blinks once keys are accepted.
        if (gameOverTimer == 60)
            GameMidlet.drawFrame(graphics, selectImage, gameCanvas.getWidth() - 46,
                    150, 12, 12, animTick / 4 % 2);
        return;
    }

    /**
     * Starts the 35-tick save countdown that update runs and drawProgress shows.
     */
    void startSave() {
        saving = true;
        saveTimer = 35;
        return;
    }

    void stopSave() {
        saving = false;
        return;
    }

    void drawProgress(Graphics graphics) {
        // From saveTimer 35 down to 6 a bar (saveTimer - 5) * 2 px wide is drawn, 60 px at 35
        // and 2 px at 6. From 5 down, a text box is shown instead.
        if (saveTimer > 5) {
            int i = graphics.getColor();
            graphics.setColor(0);
            graphics.drawRect(57, 99, 61, 11);
            graphics.setColor(0xff0000);
            graphics.fillRect(58, 100, 60, 10);
            graphics.setColor(0xffcc00);
            graphics.fillRect(58, 100, (saveTimer - 5) * 2, 10);
        } else {
            GameMidlet.drawBox(graphics, 63, 60, 70, 30, 0xfde87b, 0xfde87b);
            // Centres a fixed message in the 70-pixel box at x = 63 + (70 - width) / 2.
            GameMidlet.drawText(graphics, "\u0413\u043e\u0442\u043e\u0432\u043e", 0,
                    63 + (70 - GameCanvas.font.stringWidth("\u0413\u043e\u0442\u043e\u0432\u043e") >> 1), 70);
        }
        return;
    }

    /**
     * Loads the panel corner and edge pieces, the soft-key buttons and the menu finger used by
     * drawPanel, drawSoftKeys and drawMenu.
     */
    static void loadHudImages() {
        smallImage = GameMidlet.loadImage(smallImage, "/small.png");
        middleImage = GameMidlet.loadImage(middleImage, "/middle.png");
        leftImage = GameMidlet.loadImage(leftImage, "/left.png");
        rightImage = GameMidlet.loadImage(rightImage, "/right.png");
        buttonsImage = GameMidlet.loadImage(buttonsImage, "/buttons.png");
        fingerImage = GameMidlet.loadImage(fingerImage, "/finger.png");
        return;
    }

    /**
     * Loads the arrow images used elsewhere in the user interface; they are static, so a single
     * load serves every instance.
     */
    static void loadArrowImages() {
        updownImage = GameMidlet.loadImage(updownImage, "/updown.png");
        lrarrowImage = GameMidlet.loadImage(lrarrowImage, "/lrarrow.png");
        upArrowImage = GameMidlet.loadImage(upArrowImage, "/upArrow.png");
        downArrowImage =
                GameMidlet.loadImage(downArrowImage, "/downArrow.png");
        return;
    }

    // black outline, white inner outline, filled body
    void drawBorderRect(Graphics graphics, int i, int j, int k, int l, int i1) {
        // Saves and restores the caller's colour. The fill starts 2 pixels in so both outlines
        // stay visible.
        int j1 = graphics.getColor();
        graphics.setColor(0, 0, 0);
        graphics.drawRect(i, j, k, l);
        graphics.setColor(0xffffff);
        graphics.drawRect(i + 1, j + 1, k - 2, l - 2);
        graphics.setColor(i1);
        graphics.fillRect(i + 2, j + 2, k - 3, l - 3);
        graphics.setColor(j1);
        return;
    }

    /**
     * Draws the double outline and fills the inside with drawGradientBar. When flag is set it adds
     * decorations: the middle image centred on the top edge, a small image centred over each half,
     * and the left and right pieces centred on the top corners.
     */
    static void drawPanel(Graphics graphics, int i, int j, int k, int l, int i1, int j1, int k1, int l1, int i2, int j2, int k2, int l2, boolean flag) {
        int i3 = graphics.getColor();
        graphics.setColor(0, 0, 0);
        graphics.drawRect(i, j, k, l);
        graphics.setColor(0xffffff);
        graphics.drawRect(i + 1, j + 1, k - 2, l - 2);
        // The inner area moves in by 2 pixels at the top left and shrinks by 3, matching
        // drawBorderRect.
        i += 2;
        j += 2;
        k -= 3;
        l -= 3;
        drawGradientBar(graphics, i, j, k, l, i1, j1, k1, l1, i2, j2, k2, l2);
        if (flag) {
            graphics.drawImage(middleImage, i + (k -
                    middleImage.getWidth() >> 1), j - middleImage.getHeight(), 0);
            graphics.drawImage(smallImage, i +
                            (k / 2 - smallImage.getWidth()) / 2, j - smallImage.getHeight(),
                    0);
            graphics.drawImage(leftImage, i - leftImage.getWidth() / 2,
                    j - leftImage.getHeight() / 2, 0);
            graphics.drawImage(smallImage, i +
                            (k / 2 - smallImage.getWidth()) / 2 + k / 2,
                    j - smallImage.getHeight(), 0);
            graphics.drawImage(rightImage, i + k - rightImage.getWidth() / 2,
                    j - rightImage.getHeight() / 2, 0);
        }
        graphics.setColor(i3);
        return;
    }

    // horizontal stripes of height l2 whose color channels grow by k2 up to l1/i2/j2 (negative = fixed)
    static void drawGradientBar(Graphics graphics, int i, int j, int k, int l, int i1, int j1, int k1, int l1, int i2, int j2, int k2, int l2) {
        int k3 = graphics.getColor();
        int l3 = i1;
        int i4 = j1;
        int j4 = k1;
        // i1, j1 and k1 are the starting red, green and blue, capped by l1, i2 and j2. The l % l2
        // rows left below the last stripe get the final colour. With drawLoading's inner height 27
        // and stripe 2 there are 13 stripes plus 1 row, and red rises from 100 by 5 to 160.
        int k4 = l % l2;
        int l4 = l / l2;
        for (int i5 = 0; i5 < l4; i5++) {
            graphics.setColor(l3, i4, j4);
            graphics.fillRect(i, j + i5 * l2, k, l2);
            if (j2 >= 0) {
                j4 += k2;
                if (j4 > j2)
                    j4 = j2;
            }
            if (l1 >= 0) {
                l3 += k2;
                if (l3 > l1)
                    l3 = l1;
            }
            if (i2 >= 0) {
                i4 += k2;
                if (i4 > i2)
                    i4 = i2;
            }
        }

        graphics.fillRect(i, j + l4 * l2, k, k4);
        graphics.setColor(k3);
        return;
    }

    /**
     * The left button frame is drawn when flag is set. In play the right button bobs 2 pixels
     * every 4 ticks; in other states a still frame is drawn when flag1 is set.
     */
    static void drawSoftKeys(Graphics graphics, boolean flag, boolean flag1, GameCanvas lc) {
        if (flag) {
            GameMidlet.drawFrame(graphics, buttonsImage, 0, lc.getHeight() - 8, 10, 8, 1);
        }
        if (state == 0)
            GameMidlet.drawFrame(graphics, buttonsImage,
                    lc.getWidth() - 10 - animTick / 4 % 2 * 2,
                    lc.getHeight() - 8, 10, 8, 2);
        else if (flag1)
            GameMidlet.drawFrame(graphics, buttonsImage, lc.getWidth() - 10, lc.getHeight() - 8, 10, 8, 0);
        return;
    }

    // splits text into lines no wider than i; "<x>" color tags are kept, "&" forces a line break
    static String[] wrapText(String s, int i) {
        // Tags are assumed to be three characters long ("<y>", "</>"). They are copied into the
        // line without adding width. A character that would pass the width ends the line and
        // starts the next one. Empty input yields null rather than an empty array.
        Vector vector = new Vector();

        do {
            String s1 = "";
            String s2 = "";
            int j1 = 0;

            while (s.length() > 0) {
                String s3 = s1;
                if (s.substring(0, 1).equals("<")) {
                    s1 = s1 + s.substring(0, 3);
                    s = s.substring(3, s.length());
                    continue;
                }
                if (s.substring(0, 1).equals("&")) {
                    s = s.substring(1, s.length());
                    if (!s1.equals("")) {
                        vector.addElement(s1);
                        s1 = "";
                        s2 = "";
                        j1 = 0;
                    }
                    continue;
                }
                String s4 = s.substring(0, 1);
                s1 = s1 + s4;
                j1 += GameCanvas.font.stringWidth(s4);
                if (j1 > i) {
                    s1 = s3;
                    break;
                }
                s = s.substring(1, s.length());
            }

            if (!s1.equals("")) {
                vector.addElement(s1);
            }
        } while (s.length() > 0);

        int i1 = vector.size();
        String as[] = null;

        if (i1 > 0) {
            as = new String[i1];
            vector.copyInto(as);
        }

        return as;
    }

    // draws text, switching color on "<y>", "<b>", "<r>", "<g>" and "</>" tags
    static void drawText(Graphics graphics, String s, int i, int m) {
        // Splits the text into plain runs and three-character tags, then draws the runs left to
        // right, advancing by each run's width. The caller's colour is restored at the end, but
        // textColor keeps the colour of the last tag.
        int j = graphics.getColor();
        int l = 0;
        graphics.setColor(textColor);
        l = s.indexOf("<", 0);
        if (l == -1)
            graphics.drawString(s, i, m, 0);
        else {
            Vector vector = new Vector();
            String s1 = "";
            int i1 = 0;
            for (; l != -1; l = s.indexOf("<", 0)) {
                s1 = s.substring(i1, l);
                if (s1 != null && !s1.equals("")) {
                    vector.addElement(s1);
                    s = s.substring(l, s.length());
                }
                vector.addElement(s.substring(0, 3));
                s = s.substring(3, s.length());
            }

            if (s != null && !s.equals(""))
                vector.addElement(s);
            int j1 = vector.size();
            int k1 = i;
            for (int l1 = 0; l1 < j1; l1++) {
                String s2 = (String) vector.elementAt(l1);
                if (s2.indexOf("<") != -1)
                    setTextColor(graphics, s2);
                else {
                    graphics.drawString(s2, k1, m, 0);
                    k1 += GameCanvas.font.stringWidth(s2);
                }
            }
        }
        graphics.setColor(j);
        return;
    }

    /**
     * Draws a k by l window of the image, taken from offset (j, i), at (x, y), then resets the
     * clip to the full canvas.
     */
    public static void drawClipped(Graphics graphics, Image image, int x, int y, int j, int i, int k, int l) {
        graphics.setClip(x, y, k, l);
        graphics.drawImage(image, x - j, y - i, 0);
        graphics.setClip(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
        return;
    }

    /**
     * Unknown tags leave the colour unchanged.
     */
    static void setTextColor(Graphics graphics, String s) {
        if (s.equals("<y>")) {
            textColor = 0xffff00;
            graphics.setColor(255, 255, 0);
        } else if (s.equals("<b>")) {
            textColor = 255;
            graphics.setColor(0, 0, 255);
        } else if (s.equals("<r>")) {
            textColor = 0xff0000;
            graphics.setColor(255, 0, 0);
        } else if (s.equals("<g>")) {
            textColor = 65280;
            graphics.setColor(0, 255, 0);
        } else if (s.equals("</>")) {
            textColor = 0xffffff;
            graphics.setColor(255, 255, 255);
        }
        return;
    }

    /**
     * The first call outside the loading state starts a fresh bar. repaint followed by
     * serviceRepaints forces the bar to paint now, while the loading work keeps the calling thread
     * busy.
     */
    void addProgress(int i, boolean flag) {
        if (state != 1)
            startProgress();
        progress += i;
        if (flag)
            progress = progressMax;
        if (progress > progressMax)
            progress = progressMax;
        gameCanvas.repaint();
        gameCanvas.serviceRepaints();
    }

    /**
     * Resets the bar to 0 of 100 and switches to state 1.
     */
    void startProgress() {
        progressMax = 100;
        progress = 0;
        state = 1;
        gameCanvas.repaint();
        gameCanvas.serviceRepaints();
        return;
    }

    /**
     * The panel is centred vertically, and lines wrap to the screen width minus 30 and are centred
     * horizontally. A dialog (state 3) gets a red gradient panel and a queued message a blue one;
     * the text uses the tint colour.
     */
    static void drawMessage(Graphics graphics) {
        int k2, i3;
        if (messageText == null)
            return;

        int j = graphics.getColor();
        int k = gameCanvas.getWidth();
        int l = GameCanvas.font.getHeight();
        if (messageLines == null) {
            messageLines = wrapText(messageText, k - 30);
        }
        int i1 = messageLines.length * l;
        int j1 = gameCanvas.getHeight() - (i1 + 10) >> 1;
        k2 = j1 + 3;
        if (state == 3)
            drawPanel(graphics, 0, j1, k, i1 + 5, 100, 0, 0, 250, -1, -1, 5, 2, true);
        else
            drawPanel(graphics, 0, j1, k, i1 + 5, 0, 0, 100, -1, -1, 250, 5, 2, true);
        i3 = j1 + i1;
        graphics.setColor(tintR, tintG, tintB);
        for (int l3 = 0; l3 < messageLines.length; l3++) {
            int k3 = gameCanvas.getWidth() - GameCanvas.font.stringWidth(messageLines[l3]) >> 1;
            graphics.drawString(messageLines[l3], k3, k2, 0);
            k2 += l;
        }

        graphics.setColor(j);
        return;
    }

    static void setTint(int i, int j, int k) {
        tintR = i;
        tintG = j;
        tintB = k;
        return;
    }

    /**
     * Each tick either takes the next queued text, fades its tint up by 30 until white, holds it
     * for 30 ticks, or clears it for the next one. From (0, 0, 200), red and green need 9 ticks,
     * since 270 is capped to 255. When the queue is empty, the queue and caches are dropped and
     * popMessage restores the previous state.
     */
    void updateMessage() {
        if (messageText == null) {
            if (messageQueue.size() > 0) {
                messageText = (String) messageQueue.elementAt(0);
                setTint(0, 0, 200);
                messageQueue.removeElementAt(0);
            } else {
                messageQueue = null;
                messageText = null;
                messageLines = null;
                popMessage();
            }

        } else if (fadeDone()) {
            messageTimer++;
            if (messageTimer >= 30) {
                messageText = null;
                messageTimer = 0;
            }
        } else {
            fadeIncrementColors(30);
        }

        return;
    }

    /**
     * The first message of a sequence saves the current state as state@0 and starts the queue;
     * later messages only append. Clearing messageText makes the next update take the front of the
     * queue.
     */
    void showMessage(String s) {
        messageText = null;
        setTint(0, 0, 200);

        if (messageQueue == null) {
            messageQueue = new Vector();
            messageLines = null;
            String entry = state + "@0";
            stateStack.addElement(entry);
            messageTimer = 0;
            messageQueue.addElement(s);
        } else
            messageQueue.addElement(s);
        state = 4;
    }

    static boolean fadeDone() {
        if (tintR == 255 && tintG == 255 && tintB == 255)
            return true;

        return false;
    }

    static void fadeIncrementColors(int i) {
        tintR += i;
        if (tintR > 255)
            tintR = 255;
        tintG += i;
        if (tintG > 255)
            tintG = 255;
        tintB += i;
        if (tintB > 255)
            tintB = 255;
        return;
    }

    /**
     * Pops the newest return entry and restores the state number written before '@'. An empty
     * stack falls back to play state 0.
     */
    void popMessage() {
        if (stateStack.size() == 0) {
            state = 0;
            return;
        }
        String action = (String) stateStack.elementAt(stateStack.size() - 1);
        stateStack.removeElement(action);
        int at = action.indexOf("@", 0);
        String stateText = action.substring(0, at);
        String flagText = action.substring(at, action.length());
        if (!flagText.equals("1")) {
            state = (byte) Integer.parseInt(stateText);
            return;
        }

        return;
    }

    /**
     * Called each tick in dialog state; returns true once the text has faded to white.
     */
    boolean fadeIn() {
        if (fadeDone() == false) {
            fadeIncrementColors(30);
            return false;
        }
        return true;
    }

    /**
     * Dialog text starts dark red and fades to white, and handleDialogKey ignores keys until the
     * fade is done.
     */
    void showDialog(String s) {
        setTint(200, 0, 0);
        savedState = state;
        state = 3;
        messageLines = null;
        dialogActive = false;
        messageText = s;
        return;
    }

    /**
     * -7 cancels: the old state returns, and if Controller has a confirmation pending, it is
     * dropped and the game ends. Select or '5' accepts: Controller.confirm handles a pending
     * confirmation; otherwise, on returning to state 5, the key goes to Controller and the held
     * key is cleared.
     */
    void handleDialogKey(int i) {
        if (fadeDone() == false) {
            return;
        }
        switch (i) {
            case -7:
                state = savedState;
                if (Controller.confirmPending) {
                    Controller.confirmPending = false;
                    die();
                }
                break;
            case -6:
            case -5:
            case 53:
                state = savedState;
                dialogActive = true;
                if (Controller.confirmPending) {
                    Controller.confirm(this);
                    return;
                }

                switch (savedState) {
                    case 5:
                        Controller.keyPressed(i, this);
                        clearPendingKey(0);
                        break;
                }
                break;
        }
        return;
    }

    /**
     * Lists entries downward from j + 5, one font height per line and 30 pixels in. The finger
     * marks entry i1 and bobs 2 pixels every 6 ticks.
     */
    void drawMenu(Graphics graphics, String[] as, int i, int j, int k, int l, int i1) {
        drawPanel(graphics, i, j, k, l, 0, 0, 100, -1, -1, 255, 5, 3, true);
        int j1 = graphics.getColor();
        graphics.setColor(0xffffff);
        int k1 = GameCanvas.font.getHeight();
        for (int l1 = 0; l1 < as.length; l1++)
            graphics.drawString(as[l1], i + 30, j + 5 + l1 * k1, 0);

        graphics.drawImage(fingerImage, i + 5 + (animTick / 6 % 2) * 2, j + 5 + i1 * k1, 0);
        graphics.setColor(j1);
        return;
    }

    /**
     * Animated checkerboard of 30-pixel cells. Two extra rows and columns cover the shift l2 =
     * -(animTick / 4 % 30) * 2, which runs from 0 down to -58; animTick 40 gives -20. Colours
     * alternate across each row, and each row starts with the opposite colour to the previous one.
     */
    void drawCheckerboard(Graphics graphics) {
        int j = 30;
        int k = 30;
        int l = gameCanvas.getWidth() / j;
        if (gameCanvas.getWidth() % j > 0)
            l++;
        l += 2;
        int j1 = gameCanvas.getHeight() / k;
        if (gameCanvas.getHeight() % k > 0)
            j1++;
        j1 += 2;
        int i1 = 0;
        int l2 = animTick / 4 % j * -2;
        for (int j2 = 0; j2 < j1; j2++) {
            int i2;
            if (j2 % 2 == 0)
                i2 = 0x4a251c;
            else
                i2 = 0x814030;
            for (int k2 = 0; k2 < l; k2++) {
                graphics.setColor(i2);
                graphics.fillRect(l2 + k2 * j, l2 + j2 * k, j, k);
                if (i2 == 0x814030)
                    i2 = 0x4a251c;
                else
                    i2 = 0x814030;
            }

        }

        return;
    }
}
