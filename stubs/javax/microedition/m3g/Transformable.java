/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it and draws nothing.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D
{
	private float[] translation = new float[3];
	private float[] orientation = new float[4];
	private float[] scale = { 1F, 1F, 1F };

	public void setTranslation( float tx, float ty, float tz )
	{
		translation[0] = tx;
		translation[1] = ty;
		translation[2] = tz;
	}

	public void setOrientation( float angle, float ax, float ay, float az )
	{
		// Unlike M3G, a zero axis with a nonzero angle is not refused.
		orientation[0] = angle;
		orientation[1] = ax;
		orientation[2] = ay;
		orientation[3] = az;
	}

	public void setScale( float sx, float sy, float sz )
	{
		scale[0] = sx;
		scale[1] = sy;
		scale[2] = sz;
	}

	private Transform transform = new Transform();

	public void setTransform( Transform transform )
	{
		this.transform.set( transform.matrix );
	}

	/** The stand-in hands back the general matrix only, not composed with the other parts. */
	public void getCompositeTransform( Transform transform )
	{
		transform.set( this.transform.matrix );
	}
}
