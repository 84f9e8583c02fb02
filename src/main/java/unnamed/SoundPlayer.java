/*
 * Plays one sound at a time through the MIDP media API. A sound id packs a content type in its
 * high 16 bits and a resource number in its low 16 bits. playLooped stops any current sound,
 * builds a Player from Board.openStream and keeps it in currentPlayer while it plays. The single
 * listener instance closes each player when it stops, ends or fails. The soundEnabled flag gates
 * playback, while musicEnabled is only stored and returned here.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener
{

	/**
	 * This one listener is registered on every player that createPlayer builds.
	 */
	private static SoundPlayer instance = new SoundPlayer();

	private static boolean soundEnabled = true, musicEnabled = true;

	public static final void setSoundEnabled(boolean v)
	{
		soundEnabled = v;
	}

	public static final void setMusicEnabled(boolean v)
	{
		musicEnabled = v;
	}

	public static final boolean isSoundEnabled()
	{
		return soundEnabled;
	}

	public static final boolean isMusicEnabled()
	{
		return musicEnabled;
	}

	private SoundPlayer()
	{
		instance = this;
	}

	private static int getHighWord(int w)
	{
		// The arithmetic shift sign-extends; id 0x0002000A gives type 2 (MIDI) and resource 10.
		return w >> 16;
	}

	private static int getLowWord(int w)
	{
		return w & 0xFFFF;
	}

	private static String mimeTypeFor(int type)
	{
		switch (type)
		{
		case 10:
			return "audio/x-wav";
		case 2:
			return "audio/midi";
		case 9:
			return "audio/mpeg";
		default:
			return "";
		}
	}

	private static Player createPlayer(int type, int resourceId)
	{
		Player player;
		InputStream stream = null;
		try
		{
			stream = Board.openStream(type, resourceId);
			player = Manager.createPlayer(stream, mimeTypeFor(type));
			player.addPlayerListener(instance);
		}
		catch (Exception ignored)
		{
			player = null;
			try
			{
				// If openStream itself threw, stream is still null, and the NullPointerException
				// from close is caught here; the method then returns null.
				stream.close();
			}
			catch (Exception e)
			{
			}
		}
		return player;
	}

	private static Player currentPlayer;

	public static final void play(int soundId)
	{
		// A loop count of 0 leaves the player's own default loop setting untouched.
		playLooped(soundId, 0);
	}

	public static final void playLooped(int soundId, int loopCount)
	{
		if (!soundEnabled)
			return;
		if (soundId == -1)
			return;
		// The previous player is stopped and closed before the new one is made, so at most one is
		// held in currentPlayer.
		stopPlayback();
		int resourceId = getLowWord(soundId);
		int type = getHighWord(soundId);
		Player player = createPlayer(type, resourceId);
		try
		{
			if (player != null)
			{
				if (loopCount != 0)
					player.setLoopCount(loopCount);
				player.prefetch();
				player.setMediaTime(0L);
				// The player is stored before start, so an event this player sends while starting
				// already matches currentPlayer in playerUpdate.
				currentPlayer = player;
				player.start();
			}
		}
		catch (Exception ignored)
		{
			currentPlayer = null;
			// Only calls made inside the null check can throw here, so player is non-null at this
			// point.
			player.close();
		}
	}

	public final void playerUpdate(Player player, String event, Object data)
	{
		// "stoppedAtTime" is JSR-135's STOPPED_AT_TIME, which the MIDP 2.0 media subset of the host
		// lacks; as an interned constant it compares the same.
		if ((event == PlayerListener.STOPPED) || (event == "stoppedAtTime")
				|| (event == PlayerListener.END_OF_MEDIA) || (event == PlayerListener.ERROR))
		{
			// Only this player's own event clears it: an old player's may arrive after a new one
			// is stored.
			if (currentPlayer == player)
			{
				currentPlayer = null;
			}
			try
			{
				player.close();
			}
			catch (Exception ignored)
			{
			}
		}
	}

	public static final void stopPlayback()
	{
		if (currentPlayer != null)
		{
			try
			{
				currentPlayer.stop();
			}
			catch (Exception e)
			{
			}
			// A host that sends no STOPPED event would otherwise leave the stopped player open.
			currentPlayer.close();
			currentPlayer = null;
		}
	}
}
