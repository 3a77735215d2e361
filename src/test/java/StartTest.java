import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void bootsThroughLogosAndIntroToTheTitle() throws Exception
	{
		GameDriver.boot();
		assertTrue( GameDriver.scene() instanceof RaceScene );
		// The title's "press any key" blinks: within two seconds a frame shows it in white.
		boolean shown = false;
		// Forty polls 50 ms apart cover the two seconds, so either phase of the blink is caught.
		for( int i = 0; i < 40 && !shown; i++ )
		{
			shown = GameDriver.hasColour( GameDriver.frame(), 0xffffff, 0, 280, 240, 40 );
			Thread.sleep( 50 );
		}
		assertTrue( "title text shown", shown );
	}
}
