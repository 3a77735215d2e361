import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game loop's rules on the running game: keys before a scene exists, keys that arrive while
 * a scene updates, and a stop while a scene is still loading.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class GameLoopTest
{
	/** A scene that presses a key during its first update and notes the keys each tick hands it. */
	static final class Probe extends GameLoop
	{
		int updates;
		int keys;
		int pauses;

		public void initialize() {}
		public void onKey( int key ) {}
		public void onComplete() {}
		public void render( Graphics g ) {}

		public void handleKey( int keyMask, int action )
		{
			keys |= keyMask;
		}

		public void update( long dt )
		{
			if( updates++ == 0 )
			{
				// The key is pressed from inside update, so it arrives while a tick is running.
				GameCanvas.getInstance().keyPressed( '5' );
			}
		}

		public void onPause()
		{
			pauses++;
		}
	}

	/**
	 * One probe is shared so test c can stop the scene that test b installed.
	 */
	private static final Probe probe = new Probe();

	@BeforeClass
	public static void boot() throws Exception
	{
		GameDriver.boot();
	}

	private static void setScene( GameLoop scene ) throws Exception
	{
		Field f = GameCanvas.class.getDeclaredField( "currentScene" );
		f.setAccessible( true );
		f.set( GameDriver.canvas(), scene );
	}

	@Test
	public void a_theBackKeyBeforeAnySceneIsIgnored() throws Exception
	{
		GameLoop title = GameDriver.scene();
		// With no current scene the back key -8 must not throw. The finally puts the title back
		// for the later tests.
		setScene( null );
		try
		{
			GameDriver.canvas().keyPressed( -8 );
		}
		finally
		{
			setScene( title );
		}
	}

	@Test
	public void b_aKeyPressedDuringTheUpdateReachesTheNextTick() throws Exception
	{
		// Marked finished so the loop treats the probe as loaded and updates it.
		probe.finished = true;
		setScene( probe );
		// 500 ms is several ticks, enough for the press made in the first update to reach a later
		// handleKey.
		Thread.sleep( 500 );
		assertTrue( probe.updates > 1 );
		assertTrue( "the press is applied", probe.keys != 0 );
	}

	@Test
	public void c_aStopWaitsForTheLoadingSceneBeforeReleasingIt() throws Exception
	{
		// Unfinished again, so the stop has to wait, and pauses stays 0 until finished turns true.
		probe.finished = false;
		GameDriver.canvas().stopGame();
		Thread.sleep( 300 );
		assertEquals( "still loading", 0, probe.pauses );
		probe.finished = true;
		Thread.sleep( 300 );
		assertEquals( 1, probe.pauses );
	}
}
