/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it and draws nothing.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D
{
	private CompositingMode compositingMode;
	private Texture2D[] textures = new Texture2D[2];

	public void setCompositingMode( CompositingMode mode )
	{
		compositingMode = mode;
	}

	public void setTexture( int index, Texture2D texture )
	{
		textures[index] = texture;
	}
}
