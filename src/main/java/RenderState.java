import javax.microedition.m3g.World;

/**
 * Describes a scene setup with two actor slots and their target records.
 */
public final class RenderState
{
	public int state;
	private int slotA;
	private int slotB;
	public boolean enabled;
	public int flags;
	public int layer;
	public int depth;
	public CarInfo primaryTarget;
	public CarInfo secondaryTarget;


	public RenderState()
	{
		// -1 marks the fields as unset; state -1 is not a valid state.
		state = -1;
		slotA = -1;
		slotB = -1;
		layer = -1;
		depth = -1;
		flags = -1;
	}


	/**
	 * slotC, slotD, slotE and the two CarActor arguments are not stored.
	 */
	public RenderState( int state, int slotA, CarActor spatialA,
			CarInfo targetA, int slotB, CarActor spatialB,
			CarInfo targetB, int layer, int depth, int slotC, boolean enabled,
			int slotD, int slotE, int flags )
	{
		this.state = state;
		this.slotA = slotA;
		primaryTarget = targetA;
		this.slotB = slotB;
		secondaryTarget = targetB;
		this.layer = layer;
		this.depth = depth;
		this.enabled = enabled;
		this.flags = flags;
	}


	public final World getWorld()
	{
		return Game.getWorld();
	}


	/**
	 * The shared first actor is reassigned to the caller each time, so two states acquiring it
	 * share one object.
	 */
	public final CarActor acquireFirst( GameLoop main )
	{
		Game.getFirstActor().owner = main;
		Game.getFirstActor().prepare( slotA, primaryTarget );
		return Game.getFirstActor();
	}


	public final CarActor acquireSecond( GameLoop main )
	{
		Game.getSecondActor().owner = main;
		Game.getSecondActor().prepare( slotB, secondaryTarget );
		return Game.getSecondActor();
	}


	public final boolean isActive()
	{
		if( enabled && isValidState() )
		{
			return true;
		}
		return false;
	}


	public final boolean isValidState()
	{
		// Only states 1, 2 and 4 count as valid.
		if( ( state == 1 ) || ( state == 2 ) || ( state == 4 ) )
		{
			return true;
		}
		return false;
	}

}
