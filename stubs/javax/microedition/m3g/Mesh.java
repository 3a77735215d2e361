/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it and draws nothing.
 */
package javax.microedition.m3g;

/** A mesh as the scene file gives it: the stand-in keeps only its appearances. */
public class Mesh extends Node
{
	private Appearance[] appearances = { new Appearance() };

	public Appearance getAppearance( int index )
	{
		return appearances[index];
	}
}
