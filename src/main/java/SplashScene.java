/*
 * Plays the intro: a logo on white, then a sprite animation on black cut from one sprite sheet, a
 * bouncing title, and a prompt whose colour fades up to white before state 1 is requested. update
 * advances one step per call through stage, timer, offsetY and the flash colours, and render draws
 * from the same fields. So load must run first to fill frameRects and the images. release frees
 * them and clears the singleton.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScene implements GameListener
{

	GameCanvas game;
	
	static SplashScene instance=null;

	public Image spriteSheet;

	public Image logoImage;

	int[][] frameRects;

	int timer = 0;

	int counter = 0;

	int offsetY = 0;

	int targetY = 0;

	int frameIndex = 0;

	boolean titleShown = false;



	int bounceSpeed = 0;

	int textY = 0;

	int flashRed = 0;
	int flashGreen = 0;
	int flashBlue = 0;

	int stage = 0; // 0 logo, 1 animation

	int getFrameWidth(int frame) {
		return frameRects[frame][2];
	}

	int getFrameHeight(int frame) {
		return frameRects[frame][3];
	}

	public static SplashScene getInstance(GameCanvas lc)
	{
		if(instance==null) instance = new SplashScene(lc);
		return instance;
	}

	public SplashScene(GameCanvas lc)
	{
	game = lc;
	stage = 0;
	}


	public void release() {
		spriteSheet = null;
		frameRects = null;
		logoImage = null;
		instance = null;

		System.gc();
	}

	public void load() {

		GameScreen.loadHudImages();

		// { x, y, width, height } in the sprite sheet
		frameRects = new int[][] {
									   { 0, 0, 15, 29 },
									   { 15, 0, 17, 26 },
									   { 32, 0, 24, 15 },

									   { 32, 15, 29, 16 },

									   { 61, 0, 40, 39 },
									   { 101, 0, 43, 52 },
									   { 0, 31, 33, 31 },
                                                                           { 0, 62, 88, 77 },
                                                                           { 88, 52, 50, 51 }
									   };

		logoImage = GameMidlet.loadImage(logoImage, "/logo1.png");

		spriteSheet= GameMidlet.loadImage(spriteSheet, "/lxs.png");

		timer = 0;

		counter = 0;

		offsetY = 0;

		targetY = game.getHeight() / 3 * 2;

		frameIndex = 0;

		titleShown = false;



		bounceSpeed = 0;

		textY = 0;

		stage = 0;
	}

	public void show()
	{

	}

	public void onHide()
	{

	}

	public void update() {

		if(stage == 0)
		{
			timer++;
			// The logo stays for 61 updates; onKey sets timer to 100, so the next update ends it
			// early.
			if(timer > 60)
			{
				stage = 1;
				timer = 0;
			}

			return;
		}


		// The sprite drops 10 pixels per update while timer is still 0, switching to frame 1 once
		// it is within 20 pixels of targetY, which is two-thirds down the screen.
		if ( offsetY < targetY && timer == 0) {

			if ( (offsetY + 20) >= targetY )
				frameIndex = 1;

			offsetY += 10;
		} else if ( !titleShown ) {

			timer++;

			if ( timer < 12 ) {

				// Timer values 1 to 11 step through frames 2 to 5: frame 2 gets two updates and
				// each later frame gets three.
				frameIndex = (timer / 3) + 2;

			} else if ( timer < 15 ) {

				if ( timer == 12 ) {
					// On entering frame 6, the baseline moves up by frame 5's height less 20, then
					// by 2 more pixels per update.
					offsetY -= frameRects[5][3];
					offsetY += 20;
				}
				offsetY -= 2;
				frameIndex = 6;
			} else if ( timer < 16 ) {

				frameIndex = 7;
				offsetY--;

				if ( timer == 15 ) {
					// Timer restarts at 1 for the title bounce, which begins 10 pixels above the
					// sprite baseline with speed 10.
					titleShown = true;
					textY = offsetY - 10;
					timer = 1;
					bounceSpeed = 10;
				}
			}

		}
		else if ( flashRed == 0 )
		{
			timer++;

			if ( timer < 20 )
			{
				// The title moves one way for two updates and back for two, by bounceSpeed / 2,
				// which shrinks every update; at timer 13 the fade starts.
				if ( timer /2 % 2 == 0 ) {

					textY += bounceSpeed / 2;
					bounceSpeed--;
				} else {
					textY -= bounceSpeed / 2;
					bounceSpeed--;
				}

				if ( timer == 13 )
				{
					flashRed = 1;
					flashBlue = 1;
					flashGreen = 1;
					timer = 1;
				}
			}
		}
		else if ( flashRed == 255 && flashGreen == 255 && flashBlue == 255 )
		{
			timer++;



			// Nine updates after the colour reaches white, state 1 is requested.
			if ( timer == 10 )
			{
				game.nextState = 1;
			}
		}
		else
		{
			// Starting from 1, each channel reaches 255 after 26 updates, since 1 + 26 * 10 = 261
			// is clamped.
			flashRed += 10;
			flashGreen += 10;
			flashBlue += 10;

			if ( flashRed >= 255 ) flashRed = 255;
			if ( flashGreen >= 255) flashGreen = 255;
			if ( flashBlue >= 255) flashBlue = 255;
		}
	}

	public void render(Graphics g)
	{

		if(stage == 0)
		{

			g.setColor(0xffffff);

			g.fillRect(0, 0, game.getWidth(), game.getHeight());

			g.drawImage(logoImage,((game.getWidth() - logoImage.getWidth()) >> 1) ,(((game.getHeight() - logoImage.getHeight()) >> 1)), 0);

			return;
		}

		g.setColor(0x000000);

		g.fillRect(0, 0, game.getWidth(), game.getHeight());

		// Shift binds more loosely than minus, so x is (width - frameWidth) >> 1, which centres
		// the frame. Subtracting the frame height puts its bottom edge at offsetY.
		drawFrame(g, spriteSheet, game.getWidth() - getFrameWidth(frameIndex) >> 1, offsetY - getFrameHeight(frameIndex), frameRects[frameIndex][0], frameRects[frameIndex][1],
				frameRects[frameIndex][2], frameRects[frameIndex][3]);

		if ( titleShown )
			drawFrame(g, spriteSheet, game.getWidth() - getFrameWidth(8) >> 1, textY - getFrameHeight(8), frameRects[8][0], frameRects[8][1],
					frameRects[8][2], frameRects[8][3]);

		if ( flashRed != 0 ) {

			g.setColor(flashRed, flashGreen, flashBlue);

			String str = "Нажмите ОК";

			g.drawString(str, game.getWidth() - GameCanvas.font.stringWidth(str) >> 1, offsetY + (GameCanvas.font.getHeight() * 2), 0);
		}

		// Leaves white as the current colour for later drawing.
		g.setColor(0xffffff);

	}

	public void drawFrame(Graphics g, Image img, int x, int y, int x1, int y1, int width, int height) {

		// Clipping to the destination and shifting the sheet by (x1, y1) shows only that cell at
		// (x, y); the clip is then reset to the whole canvas.
		g.setClip(x, y, width, height);
		g.drawImage(img, x - x1, y - y1, 0);
		g.setClip(0,0,game.getWidth(),game.getHeight());
	}

	public void onKey(int k)
	{
		if ( stage == 0 ) timer = 100;
	}

	public void keyReleased(int k) {}
}
