import javax.microedition.lcdui.Image;

/**
 * A still actor drawn from one frame of a horizontal strip.
 */
public class Item extends Actor
{
	Image image;
	int frameWidth;
	int frameHeight;
	int frame;
	byte kind;

	public Item(int x, int y, Image image, int frameWidth, int frameHeight, int frame, byte kind)
	{
		this.x = x;
		this.y = y;
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.frame = frame;
		this.kind = kind;
		width = frameWidth;
		height = frameHeight;
	}
}
