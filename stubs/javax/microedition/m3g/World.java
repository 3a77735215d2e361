/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it and draws nothing.
 */
package javax.microedition.m3g;

public class World extends Group
{
	private Camera activeCamera;
	Background background;

	public void setActiveCamera( Camera camera )
	{
		activeCamera = camera;
	}

	public void setBackground( Background background )
	{
		this.background = background;
	}
}
