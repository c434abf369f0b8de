import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The screen loop: switches screens when nextState differs from state, then updates and repaints
 * the current one about every 50 ms.
 */
public class GameCanvas extends Canvas implements Runnable
{
	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// held direction keys: right 1, left 2, up 4, down 8
	static int keys = 0;
	static Random random = new Random();
	static byte savedLevel = 0;

	GameMidlet midlet;
	/**
	 * 0 splash, 1 main menu, 2 loading picture, 3 high scores, 4 settings, 5 help, 6 name entry, 7
	 * the game, 8 all levels done.
	 */
	int state = -1;
	int nextState = 0;
	int recordIndex = 0;
	String playerName = "";
	Resources resources = new Resources();
	Sound sound = new Sound();
	boolean running = true;

	GameListener current = null;
	boolean painted = false;

	public GameCanvas(GameMidlet midlet)
	{
		this.midlet = midlet;
		setFullScreenMode(true);
		GameScreen.gameCanvas = this;
	}

	public void run()
	{
		while (running)
		{
			long start = System.currentTimeMillis();

			step();

			long wait = 50 - (System.currentTimeMillis() - start);
			if (wait > 0)
			{
				try
				{
					Thread.sleep(wait);
				} catch (InterruptedException e) {}
			}
		}
	}

	void step()
	{
		if (nextState != state) switchState();

		// The loading picture stays until it has been painted once.
		if (state == 2 && painted) nextState = 7;

		// Keys come on the host's event thread: one lock keeps them out of update().
		GameListener listener = current;
		synchronized (this)
		{
			if (listener != null) listener.update();
		}

		repaint();
		serviceRepaints();
	}

	void switchState()
	{
		// release() still sees the old state
		if (current != null) current.release();
		current = null;
		painted = false;
		state = nextState;

		GameListener next = null;
		switch (state)
		{
			case 0:
				next = SplashScene.getInstance(this);
				break;

			case 1:
				GameScreen.state = 5;
				current = GameScreen.getInstance(this);
				return;

			case 2:
			case 3:
			case 5:
				next = GameScreens.getInstance(this);
				break;

			case 4:
			case 6:
				MenuScreen menu = MenuScreen.getInstance(this);
				menu.show();
				midlet.display.setCurrent(menu.form);
				return;

			case 7:
				resources.soundEnabled = midlet.soundOn;
				// current is set first, so the progress bar paints while load() runs
				current = GameScreen.getInstance(this);
				current.load();
				return;

			case 8:
				sound.stop((byte) 1);
				recordIndex = GameScreen.getInstance(this).levelIndex;
				nextState = 6;
				return;
		}
		next.load();
		current = next;
	}

	protected void paint(Graphics g)
	{
		GameListener listener = current;
		if (listener == null) return;

		g.setFont(font);
		listener.render(g);
		if (state == 2) painted = true;
	}

	protected void keyPressed(int k)
	{
		keys |= keyBit(k);

		GameListener listener = current;
		synchronized (this)
		{
			if (listener != null) listener.onKey(k);
		}
	}

	protected void keyReleased(int k)
	{
		keys &= ~keyBit(k);

		synchronized (this)
		{
			if (state == 7 && current != null) GameScreen.getInstance(this).clearPendingKey(k);
		}
	}

	protected void hideNotify()
	{
		GameListener listener = current;
		if (listener != null) listener.onHide();
	}

	static int keyBit(int k)
	{
		switch (k)
		{
			case -4:
			case 54:
				return 1;
			case -3:
			case 52:
				return 2;
			case -1:
			case 50:
				return 4;
			case -2:
			case 56:
				return 8;
		}
		return 0;
	}
}
