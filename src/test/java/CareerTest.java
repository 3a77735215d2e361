/*
 * Drives career mode in the booted emulator with real key presses, in two tests that run in name
 * order and share one game: the first leaves the game on the career hub, scene 6 state 2, where
 * the second begins. Scenes and states are waited on through GameDriver, and CareerScreen's
 * private counters are read by reflection. The first test trains an existing boxer to check the
 * cap of 100 and that training clears the fight flags; the second creates a boxer, spends its
 * creation points, fights the first contender on the ladder and checks what the win writes to the
 * profile.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Career mode by its keys: the training rules on the first run's career, then a new boxer fought
 * up the ladder.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class CareerTest
{
	/**
	 * One boot serves both tests; the MIDlet is not restarted between them.
	 */
	@BeforeClass
	public static void boot() throws Exception
	{
		GameDriver.boot();
	}

	private static int key( int gameAction )
	{
		return GameDriver.action( gameAction );
	}

	/**
	 * pendingStats is a private short array indexed by stat; the entry is widened to int.
	 */
	private static int pending( CareerScreen career, int stat ) throws Exception
	{
		return ( (short[])GameDriver.field( career, "pendingStats" ) )[stat];
	}

	private static int points( CareerScreen career ) throws Exception
	{
		return ( (Short)GameDriver.field( career, "points" ) ).intValue();
	}

	@Test
	public void a_trainingGivesTenPointsAndStopsAtOneHundred() throws Exception
	{
		// The first run's career has fought and won a bout: the hub offers training.
		SaveData profile = GameDriver.canvas().profile;
		// At 95, only 5 of the 10 training points fit before attack reaches 100.
		profile.attack = 95;
		profile.selected = 4;
		profile.moving = true;
		profile.attacking = true;
		// Fire on the title leads to the tutorial, scene 7; its menu's third row and SOFT_LEFT
		// lead on to the career hub.
		GameDriver.fire();
		GameDriver.waitForScene( 7, 0, 15000 );
		GameDriver.press( GameDriver.SOFT_RIGHT );
		GameDriver.waitForMenu( true );
		GameDriver.press( key( Canvas.DOWN ) );
		GameDriver.press( key( Canvas.DOWN ) );
		GameDriver.fire();
		GameDriver.press( GameDriver.SOFT_LEFT );
		GameDriver.waitForScene( 6, 2, 20000 );
		// Fire on the hub opens the training page, state 7.
		GameDriver.fire();
		CareerScreen career = (CareerScreen)GameDriver.waitForScene( 6, 7, 5000 );

		// Holding RIGHT for 1.5 s repeats the increase until the cap stops it.
		GameDriver.hold( key( Canvas.RIGHT ), 1500 );
		assertEquals( "power stops at 100", 5, pending( career, 0 ) );
		GameDriver.fire();
		assertEquals( "points left: not confirmed", 7, career.state );
		// The other 5 points go to stat 1, leaving points at 0, so this fire confirms and returns
		// to the hub with defense at 32.
		GameDriver.press( key( Canvas.DOWN ) );
		GameDriver.hold( key( Canvas.RIGHT ), 1500 );
		assertEquals( 5, pending( career, 1 ) );
		assertEquals( 0, points( career ) );
		GameDriver.fire();
		GameDriver.waitForScene( 6, 2, 5000 );
		assertEquals( 100, profile.attack );
		assertEquals( 32, profile.defense );
		assertTrue( "training ends the fight cycle", !profile.moving && !profile.attacking );
	}

	@Test
	public void b_createABoxerFightTheLadderAndSeeTheRecords() throws Exception
	{
		SaveData profile = GameDriver.canvas().profile;
		// Relies on the first test having left the game on the hub.
		CareerScreen career = (CareerScreen)GameDriver.waitForScene( 6, 2, 5000 );
		// Three DOWN presses reach the fourth hub row, which opens state 27; SOFT_LEFT there opens
		// the name page, state 15.
		for( int i = 0; i < 3; i++ )
		{
			GameDriver.press( key( Canvas.DOWN ) );
		}
		GameDriver.fire();
		GameDriver.waitForScene( 6, 27, 5000 );
		GameDriver.press( GameDriver.SOFT_LEFT );
		GameDriver.waitForScene( 6, 15, 5000 );

		// Name: clear the template, type A, B, C, delete the C.
		for( int i = 0; i < 3; i++ )
		{
			GameDriver.press( key( Canvas.DOWN ) );
		}
		GameDriver.fire();
		for( int i = 0; i < 3; i++ )
		{
			GameDriver.press( key( Canvas.UP ) );
		}
		// Each fire types the letter under the cursor and RIGHT moves on, giving A, B, C.
		for( int i = 0; i < 3; i++ )
		{
			GameDriver.fire();
			GameDriver.press( key( Canvas.RIGHT ) );
		}
		// -8 is a raw key code, not a game action; here it removes the last letter.
		GameDriver.press( -8 );
		assertEquals( "AB", GameDriver.field( career, "playerName" ) );
		GameDriver.press( GameDriver.SOFT_LEFT );

		// Appearance: skin 1, trunks 2.
		GameDriver.waitForScene( 6, 0, 5000 );
		// RIGHT on the first row gives skin 1; DOWN and two RIGHTs give trunks 2, saved as startX
		// and startY.
		GameDriver.press( key( Canvas.RIGHT ) );
		GameDriver.press( key( Canvas.DOWN ) );
		GameDriver.press( key( Canvas.RIGHT ) );
		GameDriver.press( key( Canvas.RIGHT ) );
		GameDriver.press( GameDriver.SOFT_LEFT );

		// Stats: 135 points, 30 at most each.
		GameDriver.waitForScene( 6, 1, 5000 );
		// Each hold fills a stat to the cap: four stats at 30 use 120 of the 135 points, so the
		// fifth gets the 15 left.
		for( int stat = 0; stat < 5; stat++ )
		{
			GameDriver.hold( key( Canvas.RIGHT ), 1500 );
			GameDriver.press( key( Canvas.DOWN ) );
		}
		assertEquals( "capped at 30", 30, pending( career, 0 ) );
		assertEquals( "what is left of 135", 15, pending( career, 4 ) );
		GameDriver.press( GameDriver.SOFT_LEFT );
		GameDriver.waitForScene( 6, 13, 5000 );
		GameDriver.press( GameDriver.SOFT_LEFT );
		GameDriver.waitForScene( 6, 2, 5000 );
		// playerName is a char array whose used length is slots.
		assertEquals( "AB", new String( profile.playerName, 0, profile.slots ) );
		assertEquals( 30, profile.attack );
		assertEquals( 15, profile.speed );
		assertEquals( 1, profile.startX );
		assertEquals( 2, profile.startY );
		// gold goes from 0 here to 1 after the won bout below.
		assertEquals( 0, profile.gold );

		// The ladder: the two contenders above the unranked player; pick the first and fight.
		GameDriver.fire();
		GameDriver.waitForScene( 6, 23, 5000 );
		RenderState[] rivals = (RenderState[])GameDriver.field( career, "rivals" );
		assertEquals( 2, rivals.length );
		// The first rival's rank and prize are read before the fight, so they can be checked
		// against the profile after it.
		int rivalRank = rivals[0].rank;
		GameDriver.fire();
		GameDriver.waitForScene( 6, 2, 5000 );
		assertTrue( "the fight is scheduled", profile.moving );
		GameDriver.fire();
		GameDriver.waitForScene( 1, -1, 20000 );
		// Scene 1 is the bout; fightToTheStats boxes until the stats page, state 16.
		BattleScreen bout = GameDriver.fightToTheStats( 240000 );
		// focus is the same object as playerA only when the player won.
		assertTrue( "the player won", GameDriver.field( bout, "focus" ) == GameDriver.field( bout, "playerA" ) );
		Thread.sleep( 1100 );
		GameDriver.fire();

		// Back in the career on the training page, with the win in the profile.
		GameDriver.waitForScene( 6, 7, 20000 );
		assertEquals( 1, profile.gold );
		assertEquals( 0, profile.ammo );
		assertEquals( "the winner takes the beaten contender's rank", rivalRank, profile.rank );
		// The new boxer's score began at 1000, and the prize is added to it.
		assertEquals( "the prize is paid", 1000 + rivals[0].prize, profile.score );
		assertTrue( "punches recorded", profile.stats[3][1] + profile.stats[4][1] > 0 );
		// All 10 training points go to attack this time: 30 + 10 = 40.
		GameDriver.hold( key( Canvas.RIGHT ), 1500 );
		GameDriver.fire();
		GameDriver.waitForScene( 6, 2, 5000 );
		assertEquals( 40, profile.attack );
		GameDriver.press( key( Canvas.DOWN ) );
		// The second hub row opens state 4; SOFT_LEFT goes back to the hub.
		GameDriver.fire();
		GameDriver.waitForScene( 6, 4, 5000 );
		GameDriver.press( GameDriver.SOFT_LEFT );
		GameDriver.waitForScene( 6, 2, 5000 );
	}
}
