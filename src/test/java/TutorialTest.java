/*
 * Boots the game, enters the tutorial and performs each early lesson's move by holding keys until
 * the scene's lesson counter moves on. Lesson progress and hit sparks are read by field name from
 * the scene, so renaming those fields breaks the test. The test then leaves through the menu and
 * checks that the shared background world holds no Camera or Sprite3D.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.World;

import org.junit.Test;

public class TutorialTest
{
	private static int lesson( CareerScene tutorial ) throws Exception
	{
		return ( (Integer)GameDriver.field( tutorial, "stageType" ) ).intValue();
	}

	/** Does the move until the lesson passes, noting whether a hit sparked. */
	private static boolean pass( CareerScene tutorial, int key, long holdMs ) throws Exception
	{
		// After each hold, imageTimer is sampled 20 times at 20 ms, about 400 ms in all, so a
		// brief spark is caught. The loop fails the test once 30 seconds pass without the lesson
		// changing.
		int start = lesson( tutorial );
		boolean spark = false;
		long end = System.currentTimeMillis() + 30000;
		while( lesson( tutorial ) == start )
		{
			assertTrue( "lesson " + start + " not passed", System.currentTimeMillis() < end );
			GameDriver.hold( key, holdMs );
			for( int i = 0; i < 20; i++ )
			{
				spark |= ( (Integer)GameDriver.field( tutorial, "imageTimer" ) ).intValue() > 0;
				Thread.sleep( 20 );
			}
		}
		return spark;
	}

	@Test
	public void firstLessonsPassByDoingTheirMovesAndTheRingIsLeftFit() throws Exception
	{
		GameDriver.boot();
		GameDriver.fire();
		CareerScene tutorial = (CareerScene)GameDriver.waitForScene( 7, 0, 15000 );
		GameDriver.fire();
		GameDriver.waitForScene( 7, 4, 5000 );
		assertEquals( 0, lesson( tutorial ) );

		int fire = GameDriver.action( Canvas.FIRE );
		// Lessons 0 and 1 pass with fire, 2 and 3 with key '1', and 4 with key '4' held for 500
		// ms.
		assertTrue( "the landed jab sparks", pass( tutorial, fire, 120 ) );
		pass( tutorial, fire, 120 );
		assertEquals( 2, lesson( tutorial ) );
		pass( tutorial, '1', 120 );
		pass( tutorial, '1', 120 );
		assertEquals( 4, lesson( tutorial ) );
		pass( tutorial, '4', 500 );
		assertEquals( 5, lesson( tutorial ) );

		GameDriver.press( GameDriver.SOFT_RIGHT );
		GameDriver.waitForMenu( true );
		GameDriver.press( GameDriver.action( Canvas.DOWN ) );
		GameDriver.fire();
		GameDriver.press( GameDriver.SOFT_LEFT );
		GameDriver.waitForScene( 0, 7, 15000 );
		World ring = GameCanvas.getBackgroundWorld();
		for( int i = 0; i < ring.getChildCount(); i++ )
		{
			assertFalse( "the tutorial's camera and spark left the ring",
					ring.getChild( i ) instanceof Camera || ring.getChild( i ) instanceof Sprite3D );
		}
	}
}
