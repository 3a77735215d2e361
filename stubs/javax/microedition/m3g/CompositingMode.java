/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it and draws nothing.
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D
{
	private int blending = 68;
	private boolean depthWrite = true;
	private boolean depthTest = true;

	/**
	 * Any mode is kept here, while M3G refuses a value that is not a blending constant.
	 */
	public void setBlending( int mode )
	{
		blending = mode;
	}

	public void setDepthWriteEnable( boolean enable )
	{
		depthWrite = enable;
	}

	public void setDepthTestEnable( boolean enable )
	{
		depthTest = enable;
	}
}
