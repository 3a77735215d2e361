import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;

/**
 * The fighter: declared with every member its callers use; the behaviour follows.
 */
public final class CarActor
{
	public GameLoop owner;
	public CarActor opponent;
	public boolean ready;
	public boolean locked;
	public int action;
	public int stamina;
	public int hp;
	public int phase;
	public int rating = 1;
	public int score;
	public boolean landed;
	public boolean facingLeft;
	public boolean idle;
	public boolean guard;
	public PunchProfile punch = new PunchProfile();
	public int distance;

	public CarActor( int id, Group shared )
	{
	}

	public static boolean isOffscreen( CarActor actor )
	{
		return false;
	}

	public final void run()
	{
	}

	public final Group getNode()
	{
		return null;
	}

	public final void prepare( int model, CarInfo info )
	{
	}

	public final void initialize()
	{
	}

	public final void reset()
	{
	}

	public final void resetAnim()
	{
	}

	public final void resetStats()
	{
	}

	public final void resetPose()
	{
	}

	public final void prepareRound()
	{
	}

	public final void clearBlock()
	{
	}

	public final void beginFrame()
	{
	}

	public final void clearTimers()
	{
	}

	public final void dispose()
	{
	}

	public final void setActive( boolean active )
	{
	}

	public final boolean isActive()
	{
		return false;
	}

	public final String getLabel()
	{
		return "";
	}

	public final String getTitle()
	{
		return "";
	}

	public final void setOffset( int yaw )
	{
	}

	public final void setOffset( int x, int z )
	{
	}

	public final int getX()
	{
		return 0;
	}

	public final int getZ()
	{
		return 0;
	}

	public final void getPosition( int[] out )
	{
	}

	public final void getCenter( int[] out )
	{
	}

	public final void getSize( int[] out )
	{
	}

	public final int getRadius()
	{
		return 0;
	}

	public final void setPosition( int x, int z )
	{
	}

	public final void setVelocity( int x, int z )
	{
	}

	public final void alignFacing()
	{
	}

	public final void applyImpulse( int amount )
	{
	}

	public final void stopMove()
	{
	}

	public final void setAnim( int id )
	{
	}

	public final void playSequence( int row, boolean restart, boolean loop )
	{
	}

	public final void updatePose()
	{
	}

	public final int getRow()
	{
		return 0;
	}

	public final long getTime()
	{
		return 1L;
	}

	public final void setTimer( long time )
	{
	}

	public final long getDuration()
	{
		return 1L;
	}

	public final boolean isMoving()
	{
		return false;
	}

	public final boolean isFinished()
	{
		return false;
	}

	public final boolean reachedFrame( int range )
	{
		return false;
	}

	public final boolean isCornered()
	{
		return false;
	}

	public final void update( long dt )
	{
	}

	public final void updateAi( long dt )
	{
	}

	public final void advanceStage( int lesson, long dt )
	{
	}

	public final void setDelay( long time )
	{
	}

	public final void render( Graphics3D g3d, Camera camera )
	{
	}

	public final boolean isBusy()
	{
		return false;
	}

	public final boolean isDown()
	{
		return false;
	}

	public final boolean isAirborne()
	{
		return false;
	}

	public final int getHp()
	{
		return 0;
	}

	public final int getTrailHp()
	{
		return 0;
	}

	public final int getMaxHp()
	{
		return 0;
	}

	public final int getMaxStamina()
	{
		return 0;
	}

	public final boolean isFacingRight()
	{
		return false;
	}

	public final boolean isFlashing()
	{
		return false;
	}

	public final int getStat( int row, int column )
	{
		return 0;
	}

	public final void exportStats( int[][] table )
	{
	}

	public final void startAction( byte type, short strength, boolean counted )
	{
	}

	public final short getStrength()
	{
		return 0;
	}

	public final void startStrike()
	{
	}

	public final void startGuard()
	{
	}

	public final void startDodge()
	{
	}

	public final void startSpin()
	{
	}

	public final void startRoll()
	{
	}

	public final boolean canJump()
	{
		return false;
	}

	public final boolean canRoll()
	{
		return false;
	}

	public final boolean canChain()
	{
		return false;
	}

	public final boolean isStrong()
	{
		return false;
	}

	public final void setMode( int mode )
	{
	}

	public final int computeSpeed( int max, int radius, int distanceSq )
	{
		return 0;
	}
}
