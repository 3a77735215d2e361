/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it and draws nothing.
 */
package javax.microedition.m3g;

public class Camera extends Node
{
	private float[] params = new float[4];
	private boolean perspective;

	/**
	 * Nothing is checked here, while M3G rejects an invalid fovy, aspect, near or far.
	 */
	public void setPerspective( float fovy, float aspectRatio, float near, float far )
	{
		perspective = true;
		setParams( fovy, aspectRatio, near, far );
	}

	public void setParallel( float fovy, float aspectRatio, float near, float far )
	{
		perspective = false;
		setParams( fovy, aspectRatio, near, far );
	}

	private void setParams( float a, float b, float c, float d )
	{
		params[0] = a;
		params[1] = b;
		params[2] = c;
		params[3] = d;
	}
}
