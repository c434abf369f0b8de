import java.io.InputStream;

import javax.microedition.media.Manager;

/**
 * Loops one tune at a time, the MIDI resource /tune<id>.mid.
 */
public class Sound
{
	javax.microedition.media.Player player = null;
	byte playing = -1;

	public void play(byte id)
	{
		stop(playing);
		try
		{
			InputStream in = getClass().getResourceAsStream("/tune" + id + ".mid");
			player = Manager.createPlayer(in, "audio/midi");
			player.setLoopCount(-1);
			player.start();
			playing = id;
		} catch (Exception e)
		{
			// no audio device: the game goes on silent
			player = null;
		}
	}

	public void stop(byte id)
	{
		if (player == null || id != playing) return;

		try
		{
			player.stop();
		} catch (Exception e) {}
		player.close();
		player = null;
		playing = -1;
	}
}
