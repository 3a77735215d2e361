/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it and draws nothing.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable
{
	Node parent;
	private boolean renderingEnabled = true;

	public Node getParent()
	{
		return parent;
	}

	public void setRenderingEnable( boolean enable )
	{
		renderingEnabled = enable;
	}

	public boolean isRenderingEnabled()
	{
		return renderingEnabled;
	}
}
