import java.util.Random;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

/**
 * A boxer: the player's or the CPU's, in the bout and the tutorial, and the turning model of the
 * select and career screens. Positions are 16.16 fixed point on the ring floor (x, z), angles
 * 16.16 degrees, yaw 0 facing +z. Each animation id plays the sequence of that number in the
 * boxer's set of modelanims.3da; a punch hits when its sequence reaches its active window.
 */
public final class CarActor
{
	// Animation ids the scenes and the fight use.
	private static final int STANCE_HIGH = 0;
	private static final int STANCE_LOW = 1;
	private static final int GUARD_HIGH = 2;
	private static final int GUARD_LOW = 3;
	private static final int PUNCH_BASE = 10;
	private static final int DOWN = 26;
	private static final int OUT = 27;
	private static final int GET_UP = 28;
	private static final int BLOCK = 29;
	private static final int HIT_HEAD = 32;
	private static final int HIT_BODY = 33;
	private static final int CHARGE_LOW = 40;
	private static final int CHARGE_HIGH = 42;
	private static final int CHARGED = 43;
	private static final int FEINT = 53;
	private static final int WEAVE = 59;
	private static final int SLIP = 60;
	private static final int OPENING = 61;

	// Animations that loop, and those that hold their last frame instead of returning to the stance.
	private static final int[] LOOPING = { 0, 1, 2, 3, 30, 51 };
	/**
	 * finished() leaves these on their last frame instead of returning to the stance.
	 */
	private static final int[] HOLDING = { 26, 27, 30, 40, 43, 49, 51, 63 };

	// Body radius, the gap kept to the opponent, and the reach of a punch beyond it.
	private static final int RADIUS = 49152;
	/**
	 * In 16.16 units the radius is 0.75, the gap 0.5 and the reach 1.0. Boxers therefore stop with
	 * their centres 2.0 apart, and a punch lands up to 2.5 apart.
	 */
	private static final int FIGHT_GAP = 32768;
	private static final int REACH = 65536;
	/**
	 * Two units per second, so a 50 ms tick covers 131072 * 50 / 1000 = 6553, about 0.1 unit.
	 */
	private static final int WALK_SPEED = 131072;

	private static final Random random = new Random();

	public GameLoop owner;
	public CarActor opponent;
	public boolean ready;
	public boolean locked;
	/**
	 * The current move's animation id.
	 */
	public int action;
	/**
	 * Stamina for punches; it recovers up to hp, which hits wear down.
	 */
	public int stamina;
	public int hp;
	/**
	 * Knockdowns this round: three is a TKO.
	 */
	public int phase;
	/**
	 * How hard getting up is: the knockdowns of the bout, at least 1.
	 */
	public int rating = 1;
	/**
	 * Knockdowns suffered this bout.
	 */
	public int score;
	/**
	 * Set for the tick in which this boxer's punch staggered the opponent.
	 */
	public boolean landed;
	public boolean facingLeft;
	/**
	 * The guard key is held.
	 */
	public boolean idle;
	/**
	 * The slip key is held.
	 */
	public boolean guard;
	public PunchProfile punch = new PunchProfile();
	/**
	 * Punches landed in a row.
	 */
	public int distance;

	private Group shared;
	private Group root;
	private int model = -1;
	private CarInfo info;
	private SequenceAnimator animator;
	private Texture2D texture;
	private boolean active = true;

	private int x;
	private int z;
	private int yaw;
	private int dirX;
	/**
	 * Faces +z until the first setOffset(yaw).
	 */
	private int dirZ = 65536;
	private boolean walking;
	private int walkX;
	private int walkZ;

	private int health;
	private int trail;
	private int maxHealth = 100;
	private int maxStamina = 100;
	private boolean low;
	private boolean down;
	private boolean resolved;
	private boolean sparring;
	private int mode;
	private int dazeTime;
	private int aiTime;
	private int guardTime;
	private long getUpTime;
	// Per punch row: landed, thrown, damage taken.
	private final int[][] stats = new int[6][3];


	public CarActor( int id, Group shared )
	{
		this.shared = shared;
	}


	/**
	 * Builds the model once: a copy of the other boxer's, or the one the game ships for boxers.
	 */
	public final void run()
	{
		if( root != null )
		{
			return;
		}
		if( shared != null )
		{
			// duplicate copies the node tree, so this boxer can be placed and posed apart from the
			// other.
			root = (Group)shared.duplicate();
		}
		else
		{
			World scene = (World)GameCanvas.stringBankRef.loadObject3Ds( 1068 )[0];
			root = (Group)scene.getChild( 0 );
			// An M3G node has only one parent, so the model is detached from the loaded World
			// before any other scene can take it.
			scene.removeChild( root );
		}
		ready = true;
	}


	public final Group getNode()
	{
		return root;
	}


	/**
	 * Takes a model entry of modelanims.3da and a record: its animations, colours and stats. The
	 * same pair again costs nothing.
	 */
	public final void prepare( int model, CarInfo info )
	{
		// info is compared by reference, not by content.
		if( model == this.model && info == this.info )
		{
			return;
		}
		this.info = info;
		// The animator is rebuilt only on a model change. setAnim(action) then restarts the
		// current move on the new animator.
		if( model != this.model )
		{
			this.model = model;
			animator = GameCanvas.models.instantiate( model, root );
			setAnim( action );
		}
		// With braking 25, maxHealth is 150; with acceleration 10, maxStamina is 120.
		maxHealth = 100 + 2 * info.braking;
		maxStamina = 100 + 2 * info.acceleration;
		health = trail = maxHealth;
		stamina = hp = maxStamina;
		dress();
	}


	/**
	 * The body texture: the skin base with trunks, gloves and shoes laid over it, each recoloured
	 * with the palette its colour slot picks.
	 */
	private void dress()
	{
		BmpImage body = part( 1008, RecordLoader.firstCodes[colour( info.slotA )] );
		BmpImage[] parts = { part( 1014, RecordLoader.thirdCodes[colour( info.slotB )] ),
				part( 1047, RecordLoader.secondCodes[colour( info.slotC )] ),
				part( 1029, RecordLoader.fourthCodes[colour( info.slotD )] ) };
		for( int i = 0; i < parts.length; i++ )
		{
			body.blit( parts[i], 0, 0, parts[i].width, parts[i].height );
		}
		texture = new Texture2D( body.toImage() );
		applyTexture( root );
	}


	private static int colour( byte slot )
	{
		// A negative slot picks palette 0; slot 7 picks palette 1.
		return slot < 0 ? 0 : slot % 6;
	}


	private static BmpImage part( int base, int palette )
	{
		BmpImage image = new BmpImage( GameCanvas.stringBankRef.openStream( base ) );
		image.readPalette( GameCanvas.stringBankRef.openStream( palette ) );
		return image;
	}


	/**
	 * Only appearance 0, texture unit 0 of each Mesh is set. Groups are walked recursively.
	 */
	private void applyTexture( Node node )
	{
		if( node instanceof Mesh )
		{
			( (Mesh)node ).getAppearance( 0 ).setTexture( 0, texture );
		}
		else if( node instanceof Group )
		{
			for( int i = 0; i < ( (Group)node ).getChildCount(); i++ )
			{
				applyTexture( ( (Group)node ).getChild( i ) );
			}
		}
	}


	/**
	 * A fresh bout: full health and stamina, no knockdowns, no statistics, no opponent yet.
	 */
	public final void initialize()
	{
		health = trail = maxHealth;
		stamina = hp = maxStamina;
		phase = 0;
		score = 0;
		rating = 1;
		down = false;
		sparring = false;
		opponent = null;
		clearTimers();
		for( int i = 0; i < stats.length; i++ )
		{
			stats[i][2] = 0;
		}
		reset();
	}


	/**
	 * Back to the high stance, standing still, with no punch, guard or daze.
	 */
	public final void reset()
	{
		walking = false;
		dazeTime = 0;
		mode = 0;
		clearBlock();
		low = false;
		setAnim( STANCE_HIGH );
	}


	public final void resetAnim()
	{
		setAnim( low ? STANCE_LOW : STANCE_HIGH );
	}


	/**
	 * Between rounds: stamina comes back and the health trail catches up.
	 */
	public final void resetStats()
	{
		// With maxStamina 120 and hp 30, hp becomes 30 + 60 = 90.
		hp = Math.min( maxStamina, hp + ( maxStamina >> 1 ) );
		stamina = hp;
		trail = health;
	}


	/**
	 * A new round: its knockdowns start at none, and the boxer walks in from its corner to
	 * fighting distance.
	 */
	public final void prepareRound()
	{
		phase = 0;
		if( opponent != null )
		{
			int[] gap = new int[2];
			getCenter( gap );
			int length = MathUtils.sqrtFixed( MathUtils.fixedMultiply( gap[0], gap[0] ) + MathUtils.fixedMultiply( gap[1], gap[1] ) );
			// Each boxer walks half the excess, so both meet at fighting distance. Example: 6.0
			// units apart gives (6.0 - 1.5 - 0.5) / 2 = 2.0 units each.
			int walk = ( length - 2 * RADIUS - FIGHT_GAP ) >> 1;
			if( walk > 0 )
			{
				// The long product keeps gap * walk from overflowing int. For example, 6.0 * 2.0
				// units in 16.16 is about 5 * 10^10.
				setVelocity( x + (int)( (long)gap[0] * walk / length ), z + (int)( (long)gap[1] * walk / length ) );
			}
		}
	}


	public final void clearBlock()
	{
		idle = false;
		guard = false;
		punch.deactivate();
	}


	public final void beginFrame()
	{
		landed = false;
	}


	/**
	 * Zeroes the punch counts and the run of landed punches.
	 */
	public final void clearTimers()
	{
		for( int i = 0; i < stats.length; i++ )
		{
			stats[i][0] = 0;
			stats[i][1] = 0;
		}
		distance = 0;
	}


	/**
	 * Leaves the scene: the model is taken out of its world, so the fighter can join another.
	 */
	public final void dispose()
	{
		if( root != null && root.getParent() != null )
		{
			( (Group)root.getParent() ).removeChild( root );
		}
		opponent = null;
		walking = false;
	}


	public final void setActive( boolean active )
	{
		this.active = active;
		if( root != null )
		{
			root.setRenderingEnable( active );
		}
	}


	public final boolean isActive()
	{
		return active;
	}


	public static boolean isOffscreen( CarActor actor )
	{
		return actor == null || actor.root == null || !actor.root.isRenderingEnabled();
	}


	public final String getLabel()
	{
		return info.getDescription();
	}


	public final String getTitle()
	{
		String name = info.getName();
		return name.length() > 0 ? name + " " + info.getDescription() : info.getDescription();
	}


	public final void setOffset( int yaw )
	{
		this.yaw = yaw;
		// Converts 16.16 degrees to radians. A yaw of 90 << 16 gives dirX 65536 and dirZ near 0.
		double angle = Math.toRadians( yaw / 65536.0 );
		dirX = (int)( Math.sin( angle ) * 65536 );
		dirZ = (int)( Math.cos( angle ) * 65536 );
		facingLeft = dirX < 0;
		place();
	}


	public final void setOffset( int x, int z )
	{
		this.x = x;
		this.z = z;
		place();
	}


	private void place()
	{
		if( root != null )
		{
			root.setTranslation( x / 65536F, 0F, z / 65536F );
			// M3G takes the angle in degrees, here about the Y axis.
			root.setOrientation( yaw / 65536F, 0F, 1F, 0F );
		}
	}


	public final int getX()
	{
		return x;
	}


	public final int getZ()
	{
		return z;
	}


	public final void getPosition( int[] out )
	{
		out[0] = x;
		out[1] = z;
	}


	/**
	 * The vector to the opponent, or ahead when there is none or it stands on the same spot.
	 */
	public final void getCenter( int[] out )
	{
		// The fallback vector points 2.0 units ahead, so its length is never zero.
		out[0] = dirX << 1;
		out[1] = dirZ << 1;
		if( opponent != null && ( opponent.x != x || opponent.z != z ) )
		{
			out[0] = opponent.x - x;
			out[1] = opponent.z - z;
		}
	}


	/**
	 * The unit vector the boxer faces.
	 */
	public final void getSize( int[] out )
	{
		out[0] = dirX;
		out[1] = dirZ;
	}


	public final int getRadius()
	{
		return RADIUS;
	}


	public final boolean isFacingRight()
	{
		return dirZ > 0;
	}


	/**
	 * Turns to face along the given vector.
	 */
	public final void setPosition( int x, int z )
	{
		// A zero vector keeps the current facing.
		if( x == 0 && z == 0 )
		{
			return;
		}
		double a;
		if( Math.abs( x ) <= Math.abs( z ) )
		{
			double t = (double)x / z;
			// A rational approximation of atan for |t| <= 1. The angle is measured from +z toward
			// +x, matching dirX = sin(yaw).
			a = t / ( 1 + 0.28125 * t * t );
			if( z < 0 )
			{
				// For z < 0, adding or subtracting pi moves the angle into the right quadrant.
				a += x < 0 ? -Math.PI : Math.PI;
			}
		}
		else
		{
			double t = (double)z / x;
			// For |x| > |z|, uses atan(x/z) = +-pi/2 - atan(z/x) to keep |t| <= 1.
			a = ( x > 0 ? Math.PI : -Math.PI ) / 2 - t / ( 1 + 0.28125 * t * t );
		}
		setOffset( (int)( Math.toDegrees( a ) * 65536 ) );
	}


	/**
	 * Walks to the given point.
	 */
	public final void setVelocity( int x, int z )
	{
		walkX = x;
		walkZ = z;
		walking = true;
	}


	public final void alignFacing()
	{
		if( opponent != null )
		{
			setPosition( opponent.x - x, opponent.z - z );
		}
	}


	/**
	 * Moves along the facing by the given distance; a negative one knocks the boxer back.
	 */
	public final void applyImpulse( int amount )
	{
		setOffset( x + MathUtils.fixedMultiply( dirX, amount ), z + MathUtils.fixedMultiply( dirZ, amount ) );
	}


	public final void stopMove()
	{
		walking = false;
	}


	public final void setAnim( int id )
	{
		// Choosing a stance while down ends the knockdown and restores health.
		if( down && ( id == STANCE_HIGH || id == STANCE_LOW ) )
		{
			standUp();
		}
		if( id == STANCE_HIGH || id == GUARD_HIGH )
		{
			low = false;
		}
		else if( id == STANCE_LOW || id == GUARD_LOW )
		{
			low = true;
		}
		action = id;
		if( animator != null )
		{
			SequenceAnimator.setSequence( animator, id, true, contains( LOOPING, id ) );
		}
	}


	public final void playSequence( int row, boolean restart, boolean loop )
	{
		SequenceAnimator.setSequence( animator, row, restart, loop );
	}


	public final void updatePose()
	{
		SequenceAnimator.advance( animator, 0L );
	}


	public final int getRow()
	{
		return SequenceAnimator.getSequence( animator );
	}


	/**
	 * Milliseconds into the current sequence.
	 */
	public final long getTime()
	{
		return SequenceAnimator.getProgress( animator );
	}


	public final void setTimer( long time )
	{
		SequenceAnimator.seek( animator, time );
	}


	public final long getDuration()
	{
		// At least 1, so callers can divide by the duration.
		return Math.max( 1, SequenceAnimator.getDuration( animator ) );
	}


	public final boolean isMoving()
	{
		// A looping animation does not count as a move in progress.
		return walking || SequenceAnimator.isPlaying( animator ) && !SequenceAnimator.isLooping( animator );
	}


	public final boolean isFinished()
	{
		return !SequenceAnimator.isPlaying( animator );
	}


	public final boolean reachedFrame( int range )
	{
		return SequenceAnimator.isRangeReached( animator, range );
	}


	public final boolean isCornered()
	{
		return SequenceAnimator.isLooping( animator );
	}


	public final void update( long dt )
	{
		landed = false;
		if( animator == null )
		{
			return;
		}
		SequenceAnimator.advance( animator, dt );
		if( dazeTime > 0 )
		{
			dazeTime -= dt;
		}
		if( trail > health )
		{
			// The trail falls 20 points per second: a 100 ms tick takes 2.
			trail = Math.max( health, trail - (int)( dt * 20 / 1000 ) );
		}
		if( stamina < hp && !down )
		{
			// With handling 40, stamina recovers 12 per second; a 250 ms tick adds 3.
			stamina = Math.min( hp, stamina + (int)( dt * ( 8 + info.handling / 10 ) / 1000 ) );
		}
		// The timed guard set by updateAi drops when its time runs out.
		if( guardTime > 0 && ( guardTime -= dt ) <= 0 )
		{
			idle = false;
		}
		// resolved limits each punch to one hit over its whole active window; startAction clears
		// it.
		if( isPunch( action ) && !resolved && SequenceAnimator.isInActiveRange( animator ) )
		{
			resolved = true;
			resolveHit();
		}
		// The guard pose lasts only while the guard is held.
		if( ( action == GUARD_HIGH || action == GUARD_LOW ) && !idle )
		{
			resetAnim();
		}
		// Runs after hit resolution, so a punch whose sequence ends in this tick still lands
		// first.
		if( !SequenceAnimator.isPlaying( animator ) )
		{
			finished();
		}
		if( walking )
		{
			walk( walkX, walkZ, dt );
		}
		else if( opponent != null && inStance() && !opponent.down )
		{
			alignFacing();
			int[] gap = new int[2];
			getCenter( gap );
			// Steps in whenever the boxers are more than 2.0 units apart.
			if( MathUtils.sqrtFixed( MathUtils.fixedMultiply( gap[0], gap[0] ) + MathUtils.fixedMultiply( gap[1], gap[1] ) ) > 2 * RADIUS + FIGHT_GAP )
			{
				applyImpulse( (int)( WALK_SPEED * dt / 1000 ) );
			}
		}
	}


	private void walk( int tx, int tz, long dt )
	{
		int dx = tx - x;
		int dz = tz - z;
		int length = MathUtils.sqrtFixed( MathUtils.fixedMultiply( dx, dx ) + MathUtils.fixedMultiply( dz, dz ) );
		int step = (int)( WALK_SPEED * dt / 1000 );
		// Within one step the boxer snaps to the target instead of overshooting, then faces the
		// opponent.
		if( length <= step )
		{
			walking = false;
			setOffset( tx, tz );
			alignFacing();
		}
		else
		{
			setOffset( x + (int)( (long)dx * step / length ), z + (int)( (long)dz * step / length ) );
		}
	}


	/**
	 * A move that ran out: the charge turns to the full charge, getting up ends the knockdown,
	 * and every other move but the held poses goes back to the stance.
	 */
	private void finished()
	{
		if( action == CHARGE_HIGH )
		{
			setAnim( CHARGED );
		}
		else if( action == GET_UP )
		{
			standUp();
			resetAnim();
		}
		else if( !contains( HOLDING, action ) )
		{
			resetAnim();
		}
	}


	private void standUp()
	{
		down = false;
		// Health after getting up is 2/3 of max at the first knockdown and 1/3 at the second,
		// never below max/4. With maxHealth 150: 100, 50, then 37.
		health = trail = Math.max( maxHealth / 4, maxHealth * ( 3 - phase ) / 3 );
	}


	private boolean inStance()
	{
		return action == STANCE_HIGH || action == STANCE_LOW || action == GUARD_HIGH || action == GUARD_LOW;
	}


	private static boolean isPunch( int id )
	{
		// Ids 10 to 23 cover punch types 0 to 13.
		return id >= PUNCH_BASE && id < PUNCH_BASE + 14;
	}


	private static boolean contains( int[] ids, int id )
	{
		for( int i = 0; i < ids.length; i++ )
		{
			if( ids[i] == id )
			{
				return true;
			}
		}
		return false;
	}


	/**
	 * The statistics row of a punch type: jab, hook, body hook, uppercut, body blow, haymaker.
	 */
	private static int row( int type )
	{
		// Types 0, 1, 3 and any unlisted type fall into row 0; stats has six rows.
		switch( type )
		{
		case 4:
		case 6:
			return 1;
		case 5:
		case 8:
			return 2;
		case 2:
		case 7:
		case 10:
			return 3;
		case 9:
		case 11:
			return 4;
		case 12:
		case 13:
			return 5;
		default:
			return 0;
		}
	}


	/**
	 * The punch reaches its hitting frames: out of reach it misses, a slip avoids it, a guard at
	 * its height blocks most of it, otherwise it lands.
	 */
	private void resolveHit()
	{
		CarActor target = opponent;
		if( target == null || target.down )
		{
			return;
		}
		int[] gap = new int[2];
		getCenter( gap );
		int length = MathUtils.sqrtFixed( MathUtils.fixedMultiply( gap[0], gap[0] ) + MathUtils.fixedMultiply( gap[1], gap[1] ) );
		// A miss, whether out of reach or met by a slip or weave, ends the attacker's run of
		// landed punches.
		if( length > 2 * RADIUS + REACH || target.action == SLIP || target.action == WEAVE )
		{
			distance = 0;
			return;
		}
		int row = row( punch.type );
		// power is 16.16. With power 50, topSpeed 30 and target braking 50: 50 * 80 * 100 / 20000
		// = 20.
		int damage = ( punch.power >> 16 ) * ( 50 + info.topSpeed ) * ( 150 - target.info.braking ) / 20000;
		if( stamina <= 0 )
		{
			damage >>= 1;
		}
		// The counter bonus is used up by this punch, even when the punch is then blocked.
		if( mode == 3 )
		{
			damage <<= 1;
			mode = 0;
		}
		boolean head = punch.blocking;
		int height = head ? 6 * 65536 + 32768 : 4 * 65536 + 32768;
		// A low guard blocks body punches and a high guard blocks head punches. A block lets
		// through an eighth: 20 becomes 2.
		if( target.idle && target.low != head )
		{
			distance = 0;
			target.setAnim( BLOCK );
			target.hurt( damage >> 3, row );
			GameCanvas.effectsPlayer.play( 1011 );
			return;
		}
		// Blocked punches count as thrown but not landed.
		stats[row][0]++;
		distance++;
		target.distance = 0;
		if( owner != null )
		{
			owner.onHit( target.x, height, target.z );
		}
		GameCanvas.effectsPlayer.play( 1007 );
		// Knocks the target backwards along its own facing.
		target.applyImpulse( -PunchProfile.getAccuracy( punch.type ) );
		target.hurt( damage, row );
		// A knocked-down target keeps its fall animation instead of a hit reaction.
		if( target.down )
		{
			return;
		}
		target.setAnim( head ? HIT_HEAD : HIT_BODY );
		// A punch of power 60 or more dazes the target for 1.5 s.
		if( punch.power >= 60 << 16 )
		{
			landed = true;
			target.dazeTime = 1500;
			if( owner != null )
			{
				owner.onHeavyHit();
			}
		}
	}


	/**
	 * Takes damage; a boxer out of health goes down, unless the bout is sparring.
	 */
	private void hurt( int damage, int row )
	{
		stats[row][2] += damage;
		health -= damage;
		// Each hit also lowers the stamina cap by half its damage.
		hp = Math.max( 0, hp - ( damage >> 1 ) );
		stamina = Math.min( stamina, hp );
		if( health > 0 )
		{
			return;
		}
		// Sparring on either side leaves the boxer standing at 1 health.
		if( sparring || opponent != null && opponent.sparring )
		{
			health = 1;
			return;
		}
		health = 0;
		phase++;
		score++;
		rating = score;
		// At the first knockdown with braking 50: 2000 + 3000 + 2000 + 0..1999, so 7000 to 8999
		// ms.
		getUpTime = 2000 + 3000 * phase + ( 100 - info.braking ) * 40 + random.nextInt( 2000 );
		if( owner != null )
		{
			owner.onKnockdown( this == GameCanvas.getFighterA(), DOWN );
		}
		walking = false;
		idle = false;
		guard = false;
		down = true;
		setAnim( DOWN );
		GameCanvas.effectsPlayer.play( 1070 );
	}


	public final void render( Graphics3D g3d, Camera camera )
	{
		Transform view = new Transform();
		camera.getCompositeTransform( view );
		g3d.setCamera( camera, view );
		Transform place = new Transform();
		root.getCompositeTransform( place );
		g3d.render( root, place );
	}


	/**
	 * Knocked down, from the fall until back on its feet.
	 */
	public final boolean isBusy()
	{
		return down;
	}


	/**
	 * Reeling from a hit, blocking or down: no new move can start.
	 */
	public final boolean isDown()
	{
		return down || action == HIT_HEAD || action == HIT_BODY || action == BLOCK;
	}


	/**
	 * Dazed by a heavy punch.
	 */
	public final boolean isAirborne()
	{
		return dazeTime > 0;
	}


	public final int getHp()
	{
		return health;
	}


	public final int getTrailHp()
	{
		return trail;
	}


	public final int getMaxHp()
	{
		return maxHealth;
	}


	public final int getMaxStamina()
	{
		return maxStamina;
	}


	public final boolean isFlashing()
	{
		return stamina < maxStamina / 5;
	}


	/**
	 * Per punch row: 0 landed, 1 thrown, 2 damage taken, 4 the landed rate in per cent; row -1
	 * with column 6 is all the damage taken.
	 */
	public final int getStat( int row, int column )
	{
		if( row < 0 )
		{
			int sum = 0;
			for( int i = 0; column == 6 && i < stats.length; i++ )
			{
				sum += stats[i][2];
			}
			return sum;
		}
		if( column == 4 )
		{
			// With nothing thrown the rate is 0; 7 landed of 10 thrown gives 70.
			return stats[row][1] == 0 ? 0 : stats[row][0] * 100 / stats[row][1];
		}
		// Any column other than 0 to 2 and 4 reads 0.
		return column < 3 ? stats[row][column] : 0;
	}


	public final void exportStats( int[][] table )
	{
		for( int i = 0; i < stats.length; i++ )
		{
			// table needs at least six rows of three.
			System.arraycopy( stats[i], 0, table[i], 0, 3 );
		}
	}


	/**
	 * Throws a punch of a PunchProfile type; counted punches go into the statistics.
	 */
	public final void startAction( byte type, short strength, boolean counted )
	{
		punch.setType( type, strength );
		// Stamina is floored at 0, so a tired boxer can still punch, at half damage.
		stamina = Math.max( 0, stamina - punch.duration / 3 );
		if( counted )
		{
			stats[row( type )][1]++;
		}
		resolved = false;
		idle = false;
		// The animation id is 10 + type.
		setAnim( PUNCH_BASE + type );
	}


	public final short getStrength()
	{
		return (short)stamina;
	}


	/**
	 * A feint: a short fake punch.
	 */
	public final void startStrike()
	{
		stamina = Math.max( 0, stamina - 2 );
		setAnim( FEINT );
	}


	public final void startGuard()
	{
		idle = true;
		setAnim( low ? GUARD_LOW : GUARD_HIGH );
	}


	public final void startDodge()
	{
		guard = true;
		setAnim( SLIP );
	}


	/**
	 * Up from the low stance to the high one.
	 */
	public final void startSpin()
	{
		setAnim( STANCE_HIGH );
	}


	public final void startRoll()
	{
		setAnim( STANCE_LOW );
	}


	/**
	 * In the high stance, where the up key weaves and a body punch finds it open.
	 */
	public final boolean canJump()
	{
		return !low;
	}


	public final boolean canRoll()
	{
		return low;
	}


	/**
	 * Charging a power punch, which fires on release.
	 */
	public final boolean canChain()
	{
		return action == CHARGE_LOW || action == CHARGE_HIGH || action == CHARGED;
	}


	public final boolean isStrong()
	{
		// The low charge counts as strong after 600 ms.
		return action == CHARGED || action == CHARGE_LOW && getTime() >= 600;
	}


	/**
	 * Mode 3 makes the next punch a counter, worth double.
	 */
	public final void setMode( int mode )
	{
		this.mode = mode;
	}


	/**
	 * How fast the get-up cursor drifts: faster the more knockdowns and damage, up to max.
	 */
	public final int computeSpeed( int max, int radius, int distanceSq )
	{
		// With rating 2 and 75 damage taken of 150: 10 + 10 + 5 = 25, capped at max - 5.
		return Math.min( max - 5, 10 + 5 * rating + 10 * getStat( -1, 6 ) / maxHealth );
	}


	/**
	 * The CPU boxer: guards or slips the opponent's punches and punches when in reach.
	 */
	public final void updateAi( long dt )
	{
		// The timer counts down only once the earlier checks pass, so it pauses while locked, down
		// or alone.
		if( locked || down || opponent == null || ( aiTime -= dt ) > 0 || !inStance() || action == GUARD_HIGH || action == GUARD_LOW )
		{
			return;
		}
		// With grip 50: 300 + 0..499 - 100 gives 200 to 699 ms.
		aiTime = 300 + random.nextInt( 500 ) - 2 * info.grip;
		int roll = random.nextInt( 100 );
		if( isPunch( opponent.action ) || opponent.action == FEINT )
		{
			// Defends with a chance of 25 + grip/2 per cent: 45% at grip 40. A dazed boxer never
			// defends.
			if( roll < 25 + info.grip / 2 && !isAirborne() )
			{
				// Rolls divisible by 3 slip; the rest guard.
				if( roll % 3 == 0 )
				{
					startDodge();
				}
				else
				{
					// Switches stance first when the current guard height would not block this
					// punch.
					if( low == opponent.punch.blocking )
					{
						setAnim( low ? STANCE_HIGH : STANCE_LOW );
					}
					startGuard();
					guardTime = 700;
				}
			}
			return;
		}
		int[] gap = new int[2];
		getCenter( gap );
		if( MathUtils.sqrtFixed( MathUtils.fixedMultiply( gap[0], gap[0] ) + MathUtils.fixedMultiply( gap[1], gap[1] ) ) > 2 * RADIUS + REACH )
		{
			return;
		}
		if( roll < 5 )
		{
			setAnim( OPENING );
		}
		else if( roll < 10 )
		{
			setAnim( low ? STANCE_HIGH : STANCE_LOW );
		}
		else if( stamina > 10 )
		{
			// Jabs fill 3 of the 10 slots. The last slot depends on the opponent's stance.
			int[] types = { 0, 0, 0, 1, 6, 8, 6, 7, 9, opponent.low ? 12 : 13 };
			startAction( (byte)types[random.nextInt( types.length )], getStrength(), true );
		}
	}


	/**
	 * The tutorial's sparring partner: it stands for the player's punches and throws the punch
	 * each defence lesson asks to block, slip or take. Nobody goes down while sparring.
	 */
	public final void advanceStage( int lesson, long dt )
	{
		sparring = true;
		int type;
		switch( lesson )
		{
		case 6:
		case 11:
		case 12:
		case 19:
			type = 0;
			break;
		case 13:
			type = 6;
			break;
		case 14:
		case 17:
			type = 7;
			break;
		case 15:
			type = 9;
			break;
		case 16:
			type = 12;
			break;
		default:
			return;
		}
		// Only lessons with a punch run the timer.
		if( ( aiTime -= dt ) <= 0 && inStance() && !down )
		{
			aiTime = lesson == 6 ? 1200 : 2000;
			startAction( (byte)type, getStrength(), false );
		}
	}


	/**
	 * Milliseconds the CPU has been down during the count: it gets up once its time comes.
	 */
	public final void setDelay( long time )
	{
		// Fires only while lying in DOWN, so GET_UP starts once.
		if( down && action == DOWN && time >= getUpTime )
		{
			setAnim( GET_UP );
		}
	}
}
