import javax.microedition.lcdui.Image;

/**
 * A background decoration drifting sideways across the map.
 */
public class Flyer extends Item
{
	byte speed;
	GameScreen level;

	public Flyer(int x, int y, Image image, int frameWidth, int frameHeight, int frame, byte kind, byte speed, GameScreen level)
	{
		super(x, y, image, frameWidth, frameHeight, frame, kind);
		this.speed = speed;
		this.level = level;
	}

	public void drift()
	{
		x -= speed;

		// Once wholly past the left edge it comes back in from the right.
		if (x < -frameWidth) x = level.mapWidth;
	}
}
