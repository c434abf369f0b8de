/*
 * Brings the game up once: it reads the sound and level settings, makes the canvas and starts the
 * thread that runs its loop. Settings and high scores live in ScoreStore stores, one store per
 * name, and every reader or writer opens its store and closes it before returning. The static
 * helpers draw one frame of an image strip through a temporary clip, draw text and boxes, and wrap
 * text into lines for the screens.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.nokia.mid.ui.DirectGraphics;

/**
 * Starts the canvas and its loop, keeps the settings, progress and high scores in record stores,
 * and holds the drawing helpers the screens share.
 */
public class GameMidlet extends MIDlet
{
	Display display;
	boolean soundOn = true;
	GameCanvas canvas;

	public void startApp()
	{
		// startApp can run again after a pause, and returning here keeps a single canvas and a
		// single loop thread.
		if (canvas != null) return;

		display = Display.getDisplay(this);
		// Sound is on unless the stored value is exactly "0"; with no record readSetting gives
		// null, which makes the test false and leaves sound on.
		soundOn = !"0".equals(readSetting("SOUND"));
		GameCanvas.savedLevel = storedLevel();

		canvas = new GameCanvas(this);
		GameScreen.loadArrowImages();
		display.setCurrent(canvas);
		// The loop runs GameCanvas.run until destroyApp clears running, and then it ends after
		// finishing its current tick.
		new Thread(canvas).start();
	}

	public void pauseApp()
	{
		if (GameScreen.instance != null) GameScreen.instance.requestPause();
	}

	public void destroyApp(boolean unconditional)
	{
		if (canvas != null) canvas.running = false;
	}

	static Image loadImage(Image img, String name)
	{
		try
		{
			return Image.createImage(name);
		} catch (IOException e)
		{
			return null;
		}
	}

	static int randomInt(Random random, int n)
	{
		// Gives a value from 0 to n - 1; Random.nextInt throws IllegalArgumentException when n is
		// zero or negative.
		return random.nextInt(n);
	}

	static int maskKeys(int keys, int mask)
	{
		return keys & mask;
	}

	// Frame `frame` of a horizontal strip of w x h frames, through a clip.
	static void drawFrame(Graphics g, Image img, int x, int y, int w, int h, int frame)
	{
		// The clip is saved, narrowed to the frame's cell, and restored afterwards, because
		// clipRect can only shrink the clip. For frame 2 with w = 25 the strip is drawn at x - 50,
		// so only its third frame shows.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawImage(img, x - frame * w, y, 0);
		g.setClip(cx, cy, cw, ch);
	}

	// The same frame mirrored left-right: in the mirrored strip it stands at frameCount - 1 - frame.
	static void drawFrameTransformed(Graphics g, DirectGraphics dg, Image img, int x, int y, int w, int h, int frame, int frameCount)
	{
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		// With frameCount 5 and frame 1 the flipped strip is drawn at x - 3w; flipping moves frame
		// 1 into slot 3.
		dg.drawImage(img, x - (frameCount - 1 - frame) * w, y, 0, DirectGraphics.FLIP_HORIZONTAL);
		g.setClip(cx, cy, cw, ch);
	}

	static void drawText(Graphics g, String s, int color, int x, int y)
	{
		g.setColor(color);
		g.drawString(s, x, y, 0);
	}

	static void drawBox(Graphics g, int x, int y, int w, int h, int fill, int border)
	{
		g.setColor(fill);
		g.fillRect(x, y, w, h);
		g.setColor(border);
		// drawRect outlines a w+1 by h+1 area, so the border reaches one pixel past the fill on
		// the right and bottom.
		g.drawRect(x, y, w, h);
	}

	// Breaks text at spaces into lines no wider than width.
	static Vector wrapLines(String text, int width, Font font)
	{
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int start = 0;

		while (start < text.length())
		{
			int end = text.indexOf(' ', start);
			if (end < 0) end = text.length();
			String word = text.substring(start, end);

			// The first word of a line is placed even when it alone is wider than width, and such
			// a word is never split. For the words "ab cd ef" where only "ab cd" fits, "ab cd" is
			// stored when "ef" arrives and "ef" starts the next line.
			if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > width)
			{
				lines.addElement(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0) line.append(' ');
			line.append(word);
			// end + 1 skips the space; after the last word end equals the length, so start passes
			// it and the loop stops. Empty text gives an empty Vector.
			start = end + 1;
		}
		if (line.length() > 0) lines.addElement(line.toString());

		return lines;
	}

	static void setSound(boolean on)
	{
		// "1" or "0", the form startApp checks.
		writeSetting("SOUND", on ? "1" : "0");
	}

	static void saveProgress(int level, long value)
	{
		writeSetting("LEVEL", String.valueOf(level));
	}

	static byte storedLevel()
	{
		String level = readSetting("LEVEL");
		// Byte.parseByte throws NumberFormatException on a value that is not a number from -128 to
		// 127.
		return level == null ? 0 : Byte.parseByte(level);
	}

	// Keeps the ten best "name&score" records, highest first.
	static void saveScore(String name, int score)
	{
		ScoreStore store = new ScoreStore("SCORE");
		int count = store.getRecordCount();
		Vector records = new Vector();

		for (int i = 0; i < count; i++) records.addElement(store.readRecord(i));

		int place = 0;
		while (place < count && scoreOf((String) records.elementAt(place)) >= score) place++;

		records.insertElementAt(name + "&" + score, place);
		// With ten records and a new score lower than all of them, place is 10 and the new record
		// is cut off again at once.
		if (records.size() > 10) records.setSize(10);

		for (int i = 0; i < records.size(); i++)
		{
			// Slots that already existed are overwritten; slots past the old count go through
			// writeName, as writeSetting does for a store that has no record yet.
			if (i < count) store.writeRecord((String) records.elementAt(i), i);
			else store.writeName((String) records.elementAt(i));
		}
		store.close();
	}

	static int scoreOf(String record)
	{
		// Only the digits after the last '&' are read, so a name may itself contain '&'.
		return Integer.parseInt(record.substring(record.lastIndexOf('&') + 1));
	}

	// Each setting is the one record of its own store; null when none was written.
	static String readSetting(String name)
	{
		ScoreStore store = new ScoreStore(name);
		String value = store.getRecordCount() > 0 ? store.readRecord(0) : null;
		store.close();
		return value;
	}

	static void writeSetting(String name, String value)
	{
		ScoreStore store = new ScoreStore(name);
		if (store.getRecordCount() > 0) store.writeRecord(value, 0);
		else store.writeName(value);
		store.close();
	}
}
