/*
 * Tests the punch, guard, knockdown and statistics rules on two CarActor fighters built from
 * CarInfo records with chosen stats, with no BattleScreen. Each test starts from a fresh pair made
 * by bout, and punch steps both fighters in 40 ms ticks for 1.5 s so that an action plays out
 * fully. A Ring scene is the fighters' owner and counts the callbacks they make.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The fight's rules through two real fighters, as BattleScreen joins them.
 */
public class FightRulesTest
{
	/** The scene the fighters call back: counts sparks and shakes, notes the knockdown notice. */
	static final class Ring extends GameLoop
	{
		/**
		 * These count the calls to onHit, onHeavyHit and onKnockdown.
		 */
		int sparks;
		int shakes;
		int notices;
		boolean busyAtNotice;
		CarActor watched;

		public void initialize() {}
		public void onKey( int key ) {}
		public void onComplete() {}
		public void handleKey( int keys, int code ) {}
		public void onPause() {}
		public void update( long dt ) {}
		public void render( Graphics g ) {}

		public void onHit( int x, int y, int z )
		{
			sparks++;
		}

		public void onHeavyHit()
		{
			shakes++;
		}

		public void onKnockdown( boolean first, int row )
		{
			notices++;
			// Reading isBusy inside the callback shows the order: the notice comes before the
			// fighter turns busy.
			busyAtNotice = watched.isBusy();
		}
	}

	private Ring ring;
	private CarActor a;
	private CarActor b;

	@BeforeClass
	public static void boot() throws Exception
	{
		GameDriver.boot();
	}

	@Before
	public void ring()
	{
		// Tests that need other stats call bout again, which replaces ring, a and b.
		bout( 50, 50, 50 );
	}

	/** Puncher a against b, one step apart and facing each other. */
	private void bout( int power, int toughness, int toughnessB )
	{
		ring = new Ring();
		a = fighter( power, toughness, null );
		// b is built on a's model node.
		b = fighter( 50, toughnessB, a.getNode() );
		a.opponent = b;
		b.opponent = a;
		// a gets +90 and b -90 in 16.16 through the one-argument setOffset, and the two-argument
		// calls put them at -1.0 and +1.0 on the first axis.
		a.setOffset( 90 << 16 );
		a.setOffset( -65536, 0 );
		b.setOffset( -90 << 16 );
		b.setOffset( 65536, 0 );
		ring.watched = b;
	}

	private CarActor fighter( int power, int toughness, javax.microedition.m3g.Group model )
	{
		CarActor actor = new CarActor( -1, model );
		actor.run();
		CarInfo info = new CarInfo();
		info.setName( "" );
		info.setDescription( "Boxer" );
		// Power goes in topSpeed and toughness in braking.
		info.topSpeed = (short)power;
		info.braking = (short)toughness;
		info.acceleration = 50;
		info.handling = 50;
		info.grip = 50;
		info.slotA = info.slotB = info.slotC = info.slotD = 0;
		// Uses the index of the "Career Guy" model in GameCanvas.models, which the booted game has
		// loaded.
		actor.prepare( GameCanvas.models.indexOf( "Career Guy" ), info );
		actor.initialize();
		actor.owner = ring;
		return actor;
	}

	private void punch( int type )
	{
		a.startAction( (byte)type, a.getStrength(), true );
		// 1500 ms in 40 ms ticks is 38 updates of each fighter, a first in every tick.
		for( int t = 0; t < 1500; t += 40 )
		{
			a.update( 40 );
			b.update( 40 );
		}
	}

	@Test
	public void landedPunchCostsWhatItsTypeAndTheStatsSay()
	{
		punch( 0 );
		assertEquals( "jab: 8 x (50 + 50) x (150 - 50) / 20000", b.getMaxHp() - 4, b.getHp() );
		bout( 90, 50, 50 );
		punch( 7 );
		// The second factor is the puncher's power plus 50 and the third is 150 minus the target's
		// toughness: power 90 gives 140 and toughness 50 gives 100.
		assertEquals( "uppercut: 60 x 140 x 100 / 20000", b.getMaxHp() - 42, b.getHp() );
		assertEquals( 42, b.getStat( -1, 6 ) );
		assertEquals( 1, ring.sparks );
		assertEquals( "a heavy punch shakes the view", 1, ring.shakes );
	}

	@Test
	public void guardAtTheRightHeightBlocksMostAndASlipAll()
	{
		b.startGuard();
		punch( 7 );
		// 30 / 8 is 3 in integer division.
		assertEquals( "blocked uppercut: 30 / 8", b.getMaxHp() - 3, b.getHp() );
		b.startRoll();
		b.startGuard();
		// At power 50 the uppercut is 60 × 100 × 100 / 20000 = 30, and all of it lands past the
		// low guard.
		punch( 7 );
		assertEquals( "a low guard leaves the head open", b.getMaxHp() - 3 - 30, b.getHp() );
		b.startDodge();
		punch( 0 );
		// The jab's 4 does not land after the dodge, so the loss stays at 33; row 3 of a's stats
		// counts the two type-7 punches.
		assertEquals( b.getMaxHp() - 33, b.getHp() );
		assertEquals( "landed", 1, a.getStat( 3, 0 ) );
		assertEquals( "thrown", 2, a.getStat( 3, 1 ) );
	}

	@Test
	public void aBoxerOutOfHealthGoesDownAndTheThirdKnockdownIsATko()
	{
		// Toughness 0 makes the third factor 150: 60 × 150 × 150 / 20000 = 67, with the .5
		// dropped.
		bout( 100, 50, 0 );
		punch( 7 );
		assertFalse( b.isBusy() );
		punch( 7 );
		assertTrue( "67 + 67 > 100", b.isBusy() );
		// phase counts the knockdowns: 1 here and 3 at the third.
		assertEquals( 1, b.phase );
		assertEquals( "the scene hears of it before the fall", 1, ring.notices );
		assertFalse( ring.busyAtNotice );

		// A delay of 0 keeps b down for the tick; after setDelay(60000), 50 ticks of 40 ms bring b
		// up.
		b.setDelay( 0 );
		b.update( 40 );
		assertTrue( "the CPU stays down until its time", b.isBusy() );
		b.setDelay( 60000 );
		for( int t = 0; t < 2000; t += 40 )
		{
			b.update( 40 );
		}
		assertFalse( "and then gets up", b.isBusy() );

		punch( 7 );
		assertTrue( b.isBusy() );
		// setAnim(0) is called directly and clears busy.
		b.setAnim( 0 );
		assertFalse( "the player gets up by the count game", b.isBusy() );
		punch( 7 );
		assertEquals( 3, b.phase );
		assertEquals( 3, b.score );
	}

	@Test
	public void statisticsCountThrownAndLanded()
	{
		punch( 0 );
		// With b moved out to 10.0 on the first axis, the second jab misses: 1 landed of 2 is 50
		// per cent.
		b.setOffset( 10 << 16, 0 );
		punch( 0 );
		assertEquals( "thrown", 2, a.getStat( 0, 1 ) );
		assertEquals( "landed", 1, a.getStat( 0, 0 ) );
		assertEquals( "per cent", 50, a.getStat( 0, 4 ) );
		int[][] table = new int[6][3];
		// exportStats puts landed in column 0 and thrown in column 1 of row 0.
		a.exportStats( table );
		assertEquals( 1, table[0][0] );
		assertEquals( 2, table[0][1] );
	}
}
