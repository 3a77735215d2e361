/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it and draws nothing.
 */
package javax.microedition.m3g;

public class Texture2D extends Transformable
{
	private Image2D image;

	public Texture2D( Image2D image )
	{
		// Unlike M3G, a null image or one of any size is kept.
		this.image = image;
	}
}
