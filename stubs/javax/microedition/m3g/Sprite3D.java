/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it and draws nothing.
 */
package javax.microedition.m3g;

public class Sprite3D extends Node
{
	private boolean scaled;
	private Image2D image;
	private Appearance appearance;

	public Sprite3D( boolean scaled, Image2D image, Appearance appearance )
	{
		// A null image is kept here, while M3G throws NullPointerException.
		this.scaled = scaled;
		this.image = image;
		this.appearance = appearance;
	}

	public void setImage( Image2D image )
	{
		this.image = image;
	}
}
