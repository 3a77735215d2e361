/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it and draws nothing.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D
{
	private CompositingMode compositingMode;

	public void setCompositingMode( CompositingMode mode )
	{
		compositingMode = mode;
	}
}
