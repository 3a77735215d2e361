/*
 * Plays one audio track at a time through a single MIDP Player, opening the track's bytes through
 * GameCanvas.stringBankRef by index and always declaring them as AMR. play tears down any previous
 * player before it builds the next one, so at most one player is held. stop pauses that player but
 * keeps it allocated, while release frees it. setEnabled gates play, and replay reuses the index
 * that play last stored.
 */
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer implements PlayerListener
{

	private boolean enabled;

	private int[] slotIds;

	private long[] slotTimes;

	private int[] slotStates;

	public int trackIndex;

	private Player player;

	private static final String[] MIME_TYPES = { "audio/amr", "audio/mpeg", "audio/vnd.qcelp", "audio/midi" };

	public AudioPlayer()
	{
		enabled = true;
		slotIds = new int[16];
		slotTimes = new long[16];
		slotStates = new int[16];
		for (int i = 0; i < 16; i++)
		{
			slotIds[i] = -1;
			slotTimes[i] = -1L;
			slotStates[i] = -1;
		}
	}

	public final synchronized void playerUpdate(Player p, String event, Object data)
	{
		if (event.equals("endOfMedia") || event.equals("stopped"))
		{
			return;
		}
		if (event.equals("stoppedAtTime"))
		{
			return;
		}
	}

	public final synchronized void stop()
	{
		if (player != null)
		{
			try
			{
				player.stop();
			}
			catch (MediaException mediaException)
			{
			}
		}
	}

	public final void release()
	{
		try
		{
			if (player == null)
			{
				return;
			}
			player.deallocate();
			player.close();
			player = null;
		}
		catch (Exception exception)
		{
			return;
		}
	}

	/**
	 * Returns at once while disabled, so a disabled player neither stops nor replaces the current
	 * track. Failures in teardown or setup are swallowed: if creation throws, player stays null,
	 * and if a later step throws, the unstarted player is kept.
	 */
	public final synchronized void play(int index)
	{
		if (!enabled)
		{
			return;
		}
		try
		{
			if (player != null)
			{
				player.stop();
				player.deallocate();
				player.close();
				player = null;
			}
		}
		catch (Exception exception)
		{
		}
		trackIndex = index;
		try
		{
			player = Manager.createPlayer(GameCanvas.stringBankRef.openStream(index), "audio/amr");
			player.prefetch();
			player.realize();
			VolumeControl vc = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
			if (vc != null)
			{
				vc.setLevel(100);
			}
			player.start();
		}
		catch (Throwable th)
		{
		}
	}

	public final void replay()
	{
		play(trackIndex);
	}

	public final void setEnabled(boolean value)
	{
		if (!value)
		{
			stop();
		}
		enabled = value;
	}

}
