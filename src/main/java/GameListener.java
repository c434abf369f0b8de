import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvas drives: load on entering, update and render every tick, release on
 * leaving.
 */
public interface GameListener
{
	void load();

	void release();

	void update();

	void render(Graphics g);

	void onKey(int k);

	void onHide();
}
