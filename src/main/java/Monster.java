import javax.microedition.lcdui.Image;

/**
 * A pickup (kind 2 arrow, kind 3 bonus box): it spins until collected, then bursts and hides.
 */
public class Monster extends Item
{
	static final byte STATE_SPINNING = 0;
	static final byte STATE_COLLECTED = 1;
	static final byte STATE_HIDDEN = 2;

	byte type;
	boolean active = true;
	byte status = STATE_SPINNING;
	// Above 10 the sprite itself is drawn; 10 down to 0 is the burst.
	int spawnTimer = 11;

	public Monster(int x, int y, Image image, int frameWidth, int frameHeight, int frame, byte kind, byte type)
	{
		super(x, y, image, frameWidth, frameHeight, frame, kind);
		this.type = type;
	}

	public void animate()
	{
		if (status != STATE_COLLECTED) return;

		if (spawnTimer > 10) spawnTimer = 10;
		else spawnTimer--;

		if (spawnTimer < 0)
		{
			spawnTimer = 0;
			status = STATE_HIDDEN;
		}
	}
}
