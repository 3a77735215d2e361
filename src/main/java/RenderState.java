/*
 * Holds setup values: a kind code, two car slots with their CarInfo targets, rank, prize, total
 * and an enabled flag. acquireFirst and acquireSecond set the given GameLoop as owner of the
 * CarActor from GameCanvas.getFighterA or getFighterB, call prepare with the matching slot and
 * target, and return it.
 */
import javax.microedition.m3g.World;

public final class RenderState
{
	public int kind;
	private int slotA;
	private int slotB;
	public boolean enabled;
	public int total;
	public int rank;
	public int prize;
	public CarInfo primaryTarget;
	public CarInfo secondaryTarget;


	public RenderState()
	{
		// -1 marks unset fields; enabled starts false.
		kind = -1;
		slotA = -1;
		slotB = -1;
		rank = -1;
		prize = -1;
		total = -1;
	}


	public RenderState( int state, int slotA, CarActor spatialA,
			CarInfo targetA, int slotB, CarActor spatialB,
			CarInfo targetB, int layer, int depth, int slotC, boolean enabled,
			int slotD, int slotE, int flags )
	{
		this.kind = state;
		this.slotA = slotA;
		primaryTarget = targetA;
		this.slotB = slotB;
		secondaryTarget = targetB;
		this.rank = layer;
		this.prize = depth;
		this.enabled = enabled;
		this.total = flags;
	}


	public final World getWorld()
	{
		return GameCanvas.getBackgroundWorld();
	}


	public final CarActor acquireFirst( GameLoop main )
	{
		GameCanvas.getFighterA().owner = main;
		GameCanvas.getFighterA().prepare( slotA, primaryTarget );
		return GameCanvas.getFighterA();
	}


	public final CarActor acquireSecond( GameLoop main )
	{
		GameCanvas.getFighterB().owner = main;
		GameCanvas.getFighterB().prepare( slotB, secondaryTarget );
		return GameCanvas.getFighterB();
	}


	public final boolean isWin()
	{
		if( enabled && isRaceOver() )
		{
			return true;
		}
		return false;
	}


	public final boolean isRaceOver()
	{
		// Kinds 1, 2 and 4 count as over; kind 2 with enabled true makes isWin true, while kind 3
		// does not.
		if( ( kind == 1 ) || ( kind == 2 ) || ( kind == 4 ) )
		{
			return true;
		}
		return false;
	}

}
