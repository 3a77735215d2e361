import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The bank of 2D sprites every scene draws. animdata.mks lists each sprite's frames with their
 * durations, animdata.mky each frame's image, source rectangle and hotspot; both are 16-bit
 * little-endian. A sprite's images are loaded on request, persistent ones survive releaseAll, and
 * each sprite has one AnimationPlayer of its own.
 */
public final class AnimationSequence
{
	// Per sprite id: its frame numbers into the frame table, and each frame's duration in ms.
	private short[][] spriteFrames;
	private short[][] frameDurations;

	// Per frame: index into AssetLoader.assetIds, then x, y, width, height, hotspot x, hotspot y.
	private short[][] frames;

	/**
	 * Indexed like AssetLoader.assetIds and shared by all sprites, so one image can serve frames
	 * of several sprites.
	 */
	private Image[] images = new Image[AssetLoader.assetIds.length];
	private boolean[] loaded;
	private boolean[] persistent;
	private AnimationPlayer[] players;


	/**
	 * Format: sprite count, then for each sprite a frame count and that many (frame number,
	 * duration) pairs. Each sprite gets its own player here.
	 */
	public final void loadAnimationTable( InputStream in )
	{
		try
		{
			int count = readShort( in );
			spriteFrames = new short[count][];
			frameDurations = new short[count][];
			loaded = new boolean[count];
			persistent = new boolean[count];
			players = new AnimationPlayer[count];
			for( int id = 0; id < count; id++ )
			{
				int frameCount = readShort( in );
				spriteFrames[id] = new short[frameCount];
				frameDurations[id] = new short[frameCount];
				for( int i = 0; i < frameCount; i++ )
				{
					// Values above 32767 come back negative after the cast: 0xFFFF becomes -1.
					spriteFrames[id][i] = (short)readShort( in );
					frameDurations[id][i] = (short)readShort( in );
				}
				players[id] = createPlayer();
			}
			in.close();
		}
		catch( IOException e )
		{
		}
	}


	/**
	 * Format: frame count, then seven 16-bit values per frame, in the column order listed above.
	 */
	public final void loadFrameTable( InputStream in )
	{
		try
		{
			frames = new short[readShort( in )][7];
			for( int i = 0; i < frames.length; i++ )
			{
				for( int j = 0; j < 7; j++ )
				{
					frames[i][j] = (short)readShort( in );
				}
			}
			in.close();
		}
		catch( IOException e )
		{
		}
	}


	/**
	 * Reads little-endian, low byte first: bytes 0x34 then 0x12 give 0x1234. An end of stream on
	 * either byte throws, because a missing low byte leaves the high read at -1 as well.
	 */
	private static int readShort( InputStream in ) throws IOException
	{
		int low = in.read();
		int high = in.read();
		if( high < 0 )
		{
			throw new IOException();
		}
		return low | high << 8;
	}


	/**
	 * Loads the images of the sprite's frames; a persistent sprite is kept through releaseAll.
	 */
	public final void loadSprite( AssetLoader assetLoader, int id, boolean keep )
	{
		if( !isSprite( id ) )
		{
			return;
		}
		for( int i = 0; i < spriteFrames[id].length; i++ )
		{
			int image = frames[spriteFrames[id][i]][0];
			// Images are shared between sprites, so a frame whose image another sprite has already
			// loaded reuses it.
			if( images[image] == null )
			{
				images[image] = assetLoader.loadImage( AssetLoader.assetIds[image] );
			}
		}
		loaded[id] = true;
		// A later non-persistent load never clears the flag; only unloadSprite does.
		persistent[id] = persistent[id] || keep;
	}


	/**
	 * Loads a sprite for the current scene only.
	 */
	public final void loadAnimation( AssetLoader assetLoader, int id )
	{
		loadSprite( assetLoader, id, false );
	}


	public final void unloadSprite( int id )
	{
		if( !isSprite( id ) )
		{
			return;
		}
		loaded[id] = false;
		persistent[id] = false;
		AnimationPlayer.setPlaying( players[id], false );
		freeUnusedImages();
	}


	/**
	 * Unloads every sprite that was not loaded as persistent.
	 */
	public final void releaseAll()
	{
		// Before the animation table is loaded there is nothing to release.
		if( loaded == null )
		{
			return;
		}
		for( int id = 0; id < loaded.length; id++ )
		{
			if( !persistent[id] )
			{
				loaded[id] = false;
				AnimationPlayer.setPlaying( players[id], false );
			}
		}
		freeUnusedImages();
	}


	/**
	 * Drops every image that no loaded sprite references. An image shared with a sprite that is
	 * still loaded survives the unload.
	 */
	private void freeUnusedImages()
	{
		boolean[] used = new boolean[images.length];
		for( int id = 0; id < loaded.length; id++ )
		{
			// Having loaded[id] in the loop condition skips an unloaded sprite entirely.
			for( int i = 0; loaded[id] && i < spriteFrames[id].length; i++ )
			{
				used[frames[spriteFrames[id][i]][0]] = true;
			}
		}
		for( int i = 0; i < images.length; i++ )
		{
			if( !used[i] )
			{
				images[i] = null;
			}
		}
	}


	private boolean isSprite( int id )
	{
		return spriteFrames != null && id >= 0 && id < spriteFrames.length;
	}


	private short[] frame( int id, int frame )
	{
		// The frame table may still be unread, so frames is checked as well as the ids.
		if( !isSprite( id ) || frame < 0 || frame >= spriteFrames[id].length || frames == null )
		{
			return null;
		}
		return frames[spriteFrames[id][frame]];
	}


	/**
	 * Draws one frame with its hotspot at (x, y).
	 */
	public final void drawFrame( Graphics g, int id, int frame, int x, int y )
	{
		drawFrame( g, id, frame, x, y, true );
	}


	/**
	 * Draws one frame of a loaded sprite, with its hotspot at (x, y) or, without the anchor, its
	 * top left corner there.
	 */
	public final void drawFrame( Graphics g, int id, int frame, int x, int y, boolean useAnchor )
	{
		short[] f = frame( id, frame );
		// A released sprite, or one never loaded, draws nothing.
		if( f == null || !loaded[id] || images[f[0]] == null )
		{
			return;
		}
		if( useAnchor )
		{
			// With hotspot (10, 20) and a request to draw at (100, 100), the top left corner goes
			// to (90, 80).
			x -= f[5];
			y -= f[6];
		}
		g.drawRegion( images[f[0]], f[1], f[2], f[3], f[4], Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT );
	}


	/**
	 * The frame's width from the frame table, loaded or not; -1 for an unknown frame.
	 */
	public final int getFrameWidth( int id, int frame )
	{
		short[] f = frame( id, frame );
		return f == null ? -1 : f[3];
	}


	public final int getFrameHeight( int id, int frame )
	{
		short[] f = frame( id, frame );
		return f == null ? -1 : f[4];
	}


	public final int getFrameCount( int id )
	{
		return isSprite( id ) ? spriteFrames[id].length : 0;
	}


	/**
	 * A frame's duration in ms; without a sequence or frame a player never leaves its frame.
	 */
	public static final int getFrameDuration( AnimationSequence sequence, int id, int frame )
	{
		if( sequence == null || sequence.frame( id, frame ) == null )
		{
			// With an infinite duration the player never advances past its frame.
			return Integer.MAX_VALUE;
		}
		return sequence.frameDurations[id][frame];
	}


	public final AnimationPlayer createPlayer()
	{
		return new AnimationPlayer( this );
	}


	/**
	 * Plays the sprite on its own player.
	 */
	public final void startAnimation( int id, boolean restart, boolean loop )
	{
		if( isSprite( id ) )
		{
			AnimationPlayer.setSequence( players[id], id, restart, loop );
		}
	}


	public final void update( long dt )
	{
		for( int id = 0; players != null && id < players.length; id++ )
		{
			AnimationPlayer.advance( players[id], dt );
		}
	}


	/**
	 * Draws the current frame of the sprite's own player.
	 */
	public final void drawAnimation( Graphics g, int id, int x, int y )
	{
		if( isSprite( id ) )
		{
			AnimationPlayer.draw( players[id], g, x, y );
		}
	}


	/**
	 * Stops every sprite's player; the sprites stay loaded.
	 */
	public final void reset()
	{
		for( int id = 0; players != null && id < players.length; id++ )
		{
			AnimationPlayer.setPlaying( players[id], false );
		}
	}
}
