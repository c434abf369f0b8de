import javax.microedition.lcdui.Image;

/**
 * An animated hazard; drawCannons cycles its frameCount frames.
 */
public class Cannon extends Item
{
	byte power;
	byte frameCount;

	public Cannon(int x, int y, Image image, int frameWidth, int frameHeight, int frame, byte kind, byte power, byte frameCount)
	{
		super(x, y, image, frameWidth, frameHeight, frame, kind);
		this.power = power;
		this.frameCount = frameCount;
	}
}
