/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it and draws nothing.
 */
package javax.microedition.m3g;

public abstract class Object3D
{
	/** Animation is not played by the stand-in; the time is returned unchanged as "valid until". */
	public int animate( int time )
	{
		return time;
	}

	/** The stand-in copies groups only (see Group). */
	public Object3D duplicate()
	{
		throw new IllegalStateException( "the stand-in copies groups only" );
	}
}
