import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the images of the pack /a0.r in turn: each is a 4-byte length, then that many bytes of
 * PNG.
 */
public class Resources
{
	boolean soundEnabled = true;

	public Image readImage(Image img, InputStream in)
	{
		try
		{
			DataInputStream data = new DataInputStream(in);
			byte[] png = new byte[data.readInt()];
			data.readFully(png);
			return Image.createImage(png, 0, png.length);
		} catch (IOException e)
		{
			return null;
		}
	}
}
