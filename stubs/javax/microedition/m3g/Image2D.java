/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it and draws nothing.
 */
package javax.microedition.m3g;

public class Image2D extends Object3D
{
	public static final int RGB = 99;

	private int format;
	private int width;
	private int height;
	private byte[] pixels;
	private byte[] palette;

	public Image2D( int format, int width, int height )
	{
		this( format, width, height, null, null );
	}

	/** A paletted image: one index byte per pixel and the palette's colours. */
	public Image2D( int format, int width, int height, byte[] pixels, byte[] palette )
	{
		this.format = format;
		this.width = width;
		this.height = height;
		this.pixels = pixels;
		this.palette = palette;
	}

	/** An image taken from an lcdui Image (as the Loader makes from a PNG). */
	public Image2D( int format, Object image )
	{
		// Only the size is taken, while M3G also copies the pixels.
		this( format, ((javax.microedition.lcdui.Image) image).getWidth(),
				((javax.microedition.lcdui.Image) image).getHeight() );
	}

	public void set( int x, int y, int w, int h, byte[] image )
	{
		if( pixels == null )
			pixels = new byte[width * height * 3];
		for( int row = 0; row < h; row++ )
			System.arraycopy( image, row * w * 3, pixels, ((y + row) * width + x) * 3, w * 3 );
	}
}
