/*
 * Plays an exhibition bout end to end in the booted emulator, then checks that a finished bout can
 * be initialized again and that a stop during a load still lets a new bout finish initializing and
 * be released. The tests run in name order and share two static fields: the first saves the bout
 * and the loader it was built from, and the second puts that loader back before it initializes the
 * bout again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class ExhibitionTest
{
	/**
	 * Set by the first test and used by the second, so the second cannot run alone.
	 */
	private static BattleScreen bout;
	private static RenderState pairing;

	@Test
	public void a_pickTwoBoxersAndFightABoutToItsStats() throws Exception
	{
		GameDriver.boot();
		// The first run goes to the tutorial; its menu leads back to the boxer select.
		GameDriver.fire();
		GameDriver.waitForScene( 7, 0, 15000 );
		GameDriver.press( GameDriver.SOFT_RIGHT );
		GameDriver.waitForMenu( true );
		GameDriver.press( GameDriver.action( Canvas.DOWN ) );
		GameDriver.fire();
		GameDriver.press( GameDriver.SOFT_LEFT );
		RaceScene select = (RaceScene)GameDriver.waitForScene( 0, 7, 15000 );

		// Presses LEFT until the private left index reads 0, reading it again after each press.
		while( ( (Integer)GameDriver.field( select, "leftIndex" ) ).intValue() != 0 )
		{
			GameDriver.press( GameDriver.action( Canvas.LEFT ) );
		}
		GameDriver.waitForScene( 0, 7, 5000 );
		Thread.sleep( 600 );
		GameDriver.fire();
		GameDriver.waitForScene( 0, 9, 5000 );
		// Right boxer 19 is what the profile keeps as stageIndex.
		while( ( (Integer)GameDriver.field( select, "rightIndex" ) ).intValue() != 19 )
		{
			GameDriver.press( GameDriver.action( Canvas.RIGHT ) );
		}
		Thread.sleep( 600 );
		GameDriver.fire();
		GameDriver.waitForScene( 1, -1, 15000 );
		assertEquals( "the pairing is saved", 19, GameDriver.canvas().profile.stageIndex );
		// Kept so the second test can restore it before calling initialize.
		pairing = GameDriver.canvas().loader;

		bout = GameDriver.fightToTheStats( 240000 );
		CarActor player = (CarActor)GameDriver.field( bout, "playerA" );
		assertSame( "the player's heavy punches win", player, GameDriver.field( bout, "focus" ) );
		assertTrue( "punches counted", player.getStat( 3, 1 ) + player.getStat( 4, 1 ) > 0 );
		// The winner line is checked only when no menu covers the result.
		if( !( (Boolean)GameDriver.field( bout, "showingMenu" ) ).booleanValue() )
		{
			assertTrue( "the result names the winner", GameCanvas.currentLines[0].startsWith( player.getLabel() ) );
		}

		Thread.sleep( 1100 );
		GameDriver.fire();
		// State 28 follows the stats page; SOFT_RIGHT returns to the select.
		GameDriver.waitForScene( 1, 28, 5000 );
		GameDriver.press( GameDriver.SOFT_RIGHT );
		GameDriver.waitForScene( 0, 7, 15000 );
	}

	@Test
	public void b_aPausedBoutLoadsAgainAndAStopMidLoadStillReleases() throws Exception
	{
		// Leaving the bout paused it; as its doc says, it is initialized again before use.
		GameDriver.canvas().loader = pairing;
		// When initialize returns, finished is already true and the state is 2.
		bout.initialize();
		assertTrue( bout.finished );
		assertEquals( 2, bout.state );
		bout.onPause();

		// A stop while a new bout loads: the load gives up at its first check, then is released.
		GameDriver.canvas().stopGame();
		Thread.sleep( 500 );
		BattleScreen cancelled = new BattleScreen();
		cancelled.initialize();
		assertTrue( cancelled.finished );
		cancelled.onPause();
	}
}
