import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boots the real BoxingMIDlet in MicroEmulator, headless and in-process, and plays it by its keys.
 */
public final class GameDriver
{
	/**
	 * These are the codes LoadingScreen reads for the left and right soft keys.
	 */
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;

	private GameDriver()
	{
	}

	/** Starts the MIDlet as the emulator does and waits for the title of scene 0. */
	public static GameCanvas boot() throws Exception
	{
		return boot( "memory" );
	}

	/** Boots with the record stores in memory, or in files under user.home ("file"). */
	public static GameCanvas boot( String recordStores ) throws Exception
	{
		// The old canvas is noted so the wait below ends only when a new instance exists. Until
		// then a second boot would still find the old one.
		GameCanvas before = canvas();
		// The MIDlet runs in this JVM, so its statics, such as GameCanvas.getInstance, are the
		// ones the tests read.
		org.microemu.app.Headless.main( new String[] { "--device", "org/microemu/device/large/device.xml",
				"--rms", recordStores, "--usesystemclassloader", "BoxingMIDlet" } );
		while( canvas() == before )
		{
			Thread.sleep( 20 );
		}
		waitForScene( 0, 0, 30000 );
		return canvas();
	}

	public static GameCanvas canvas()
	{
		return GameCanvas.getInstance();
	}

	public static GameLoop scene() throws Exception
	{
		return (GameLoop)field( canvas(), "currentScene" );
	}

	public static int sceneId() throws Exception
	{
		return ( (Integer)field( canvas(), "sceneId" ) ).intValue();
	}

	public static Object field( Object owner, String name ) throws Exception
	{
		// Superclasses are searched as well, so a field declared on a parent class is found.
		for( Class type = owner.getClass(); type != null; type = type.getSuperclass() )
		{
			try
			{
				Field f = type.getDeclaredField( name );
				f.setAccessible( true );
				return f.get( owner );
			}
			catch( NoSuchFieldException e )
			{
			}
		}
		throw new NoSuchFieldException( name );
	}

	/** Waits until the given scene is loaded and in the given state (-1 for any). */
	public static GameLoop waitForScene( int id, int state, long timeoutMs ) throws Exception
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while( System.currentTimeMillis() < end )
		{
			GameLoop scene = canvas() == null ? null : scene();
			// The scene must also be finished and the canvas unlocked, not just have the right id
			// and state.
			if( scene != null && scene.finished && sceneId() == id && ( state < 0 || scene.state == state )
					&& !canvas().locked )
			{
				return scene;
			}
			Thread.sleep( 20 );
		}
		throw new AssertionError( "scene " + id + " state " + state + " not reached; now scene " + sceneId() + " state "
				+ ( scene() == null ? -1 : scene().state ) );
	}

	/** Presses and releases a key, holding it for about two game ticks. */
	public static void press( int key ) throws Exception
	{
		hold( key, 120 );
	}

	public static void hold( int key, long ms ) throws Exception
	{
		canvas().keyPressed( key );
		Thread.sleep( ms );
		canvas().keyReleased( key );
		// The pause after release gives the game time to see the release before the next press.
		Thread.sleep( 120 );
	}

	public static int action( int gameAction )
	{
		// Game actions go through the canvas's key map, so tests do not hard-code device key
		// codes.
		return canvas().getKeyCode( gameAction );
	}

	public static void fire() throws Exception
	{
		press( action( Canvas.FIRE ) );
	}

	/** Waits until the in-game menu is open or closed. */
	public static void waitForMenu( boolean open ) throws Exception
	{
		long end = System.currentTimeMillis() + 5000;
		while( canvas().infoPanel.active != open || canvas().locked )
		{
			if( System.currentTimeMillis() > end )
			{
				throw new AssertionError( "menu " + ( open ? "not opened" : "not closed" ) );
			}
			Thread.sleep( 20 );
		}
	}

	/**
	 * Boxes the bout to its stats page: heavy punches while standing, the get-up game when
	 * down, and fire to skip what can be skipped.
	 */
	public static BattleScreen fightToTheStats( long timeoutMs ) throws Exception
	{
		long end = System.currentTimeMillis() + timeoutMs;
		// Alternates the keys '1' and '7'.
		int punch = 0;
		while( System.currentTimeMillis() < end )
		{
			// Each turn waits up to 20 s for the bout to be loaded. The whole fight is bounded by
			// timeoutMs.
			BattleScreen bout = (BattleScreen)waitForScene( 1, -1, 20000 );
			if( canvas().infoPanel.active )
			{
				// An open menu is closed first, whatever state the bout is in.
				press( SOFT_RIGHT );
			}
			else if( bout.state == 16 )
			{
				return bout;
			}
			else if( bout.state == 3 )
			{
				press( punch++ % 2 == 0 ? '1' : '7' );
			}
			else if( bout.state == 6 && field( bout, "target" ) == field( bout, "playerA" ) )
			{
				getUp( bout );
			}
			else if( bout.state == 2 || bout.state == 5 || bout.state == 9 || bout.state == 15 )
			{
				Thread.sleep( 1200 );
				fire();
			}
			else
			{
				Thread.sleep( 50 );
			}
		}
		throw new AssertionError( "the bout did not end" );
	}

	/** Steers the get-up cursor to the centre of the ring. */
	private static void getUp( BattleScreen bout ) throws Exception
	{
		// >> 8 drops the fraction bits, so 30720 gives 120.
		int x = ( (Integer)field( bout, "camX" ) ).intValue() >> 8;
		int y = ( (Integer)field( bout, "camY" ) ).intValue() >> 8;
		// 120, 160 is the centre of a 240 x 320 frame. x is steered first, then y.
		int key = x < 120 ? Canvas.RIGHT : x > 120 ? Canvas.LEFT : y < 160 ? Canvas.DOWN : Canvas.UP;
		hold( action( key ), 60 );
	}

	/** Paints the current frame offscreen, as the display would. */
	public static Image frame()
	{
		Image image = Image.createImage( 240, 320 );
		Graphics g = image.getGraphics();
		canvas().paint( g );
		return image;
	}

	/** True when the frame has a pixel of the given colour in the rectangle. */
	public static boolean hasColour( Image image, int rgb, int x, int y, int w, int h )
	{
		int[] pixels = new int[w * h];
		image.getRGB( pixels, 0, w, x, y, w, h );
		for( int i = 0; i < pixels.length; i++ )
		{
			// Alpha is masked off, so rgb is compared as 0xRRGGBB.
			if( ( pixels[i] & 0xffffff ) == rgb )
			{
				return true;
			}
		}
		return false;
	}
}
