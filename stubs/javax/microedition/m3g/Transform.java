/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it and draws nothing.
 */
package javax.microedition.m3g;

/** A 4x4 matrix, row by row, that the stand-in keeps but never applies. */
public class Transform
{
	float[] matrix = { 1F, 0F, 0F, 0F, 0F, 1F, 0F, 0F, 0F, 0F, 1F, 0F, 0F, 0F, 0F, 1F };

	public void set( float[] m )
	{
		// A short array throws ArrayIndexOutOfBoundsException, not the IllegalArgumentException
		// M3G gives.
		System.arraycopy( m, 0, matrix, 0, 16 );
	}
}
