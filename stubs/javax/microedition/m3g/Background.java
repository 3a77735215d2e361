/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it and draws nothing.
 */
package javax.microedition.m3g;

public class Background extends Object3D
{
	int color;
	boolean colorClear = true;
	private boolean depthClear = true;
	private Image2D image;

	public void setColor( int argb )
	{
		color = argb;
	}

	public void setColorClearEnable( boolean enable )
	{
		colorClear = enable;
	}

	public void setDepthClearEnable( boolean enable )
	{
		depthClear = enable;
	}

	/**
	 * Any format is kept here, while M3G refuses an image that is not RGB or RGBA.
	 */
	public void setImage( Image2D image )
	{
		this.image = image;
	}
}
