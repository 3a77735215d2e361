import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

/**
 * The camera rig: an eye point and a look-at point in 16.16 fixed point, set at once or glided
 * there over a given time, plus an additive shake offset and a roll about the view axis. Each
 * change is written into the camera's transform.
 */
public final class Effects
{
	public Camera camera;

	/**
	 * True while no glide is running.
	 */
	public boolean done = true;

	// Eye x, y, z then look-at x, y, z.
	private final int[] pose = new int[6];
	private final int[] start = new int[6];
	private final int[] end = new int[6];
	private final int[] offset = new int[6];
	private long eyeTime;
	private long lookTime;
	private long elapsed;

	// Roll in 16.16 degrees, glided from rollStart to rollEnd over rollTime ms.
	private int roll;
	private int rollStart;
	private int rollEnd;
	private long rollTime;
	private long rollElapsed;

	private final Transform transform = new Transform();
	private final float[] matrix = new float[16];


	public final void setTarget( int eyeX, int eyeY, int eyeZ, int lookX, int lookY, int lookZ )
	{
		put( pose, eyeX, eyeY, eyeZ, lookX, lookY, lookZ );
		// Cancels any running glide.
		done = true;
		apply();
	}


	/**
	 * Glides from the current pose: the eye arrives after eyeMs, the look-at point after lookMs.
	 */
	public final void moveTo( int eyeX, int eyeY, int eyeZ, int lookX, int lookY, int lookZ, long eyeMs, long lookMs )
	{
		// Starts from the current pose, so a new glide begun midway continues without a jump.
		System.arraycopy( pose, 0, start, 0, 6 );
		put( end, eyeX, eyeY, eyeZ, lookX, lookY, lookZ );
		eyeTime = eyeMs;
		lookTime = lookMs;
		elapsed = 0L;
		done = false;
	}


	private static void put( int[] into, int eyeX, int eyeY, int eyeZ, int lookX, int lookY, int lookZ )
	{
		into[0] = eyeX;
		into[1] = eyeY;
		into[2] = eyeZ;
		into[3] = lookX;
		into[4] = lookY;
		into[5] = lookZ;
	}


	public final void tick( long dt )
	{
		// The roll glides on its own, whether or not a pose glide runs.
		if( rollElapsed < rollTime )
		{
			rollElapsed += dt;
			roll = glide( rollStart, rollEnd, rollElapsed, rollTime );
		}
		if( done )
		{
			apply();
		}
		else
		{
			setTime( elapsed + dt );
		}
	}


	/**
	 * Puts the running glide at the given time from its start.
	 */
	public final void setTime( long time )
	{
		elapsed = time;
		for( int i = 0; i < 6; i++ )
		{
			// Eye and look-at each follow their own time.
			pose[i] = glide( start[i], end[i], elapsed, i < 3 ? eyeTime : lookTime );
		}
		done = elapsed >= eyeTime && elapsed >= lookTime;
		apply();
	}


	/**
	 * An offset added to the pose until reset, such as a shake.
	 */
	public final void shake( int eyeX, int eyeY, int eyeZ, int lookX, int lookY, int lookZ )
	{
		put( offset, eyeX, eyeY, eyeZ, lookX, lookY, lookZ );
		apply();
	}


	public final void reset()
	{
		for( int i = 0; i < 6; i++ )
		{
			offset[i] = 0;
		}
		apply();
	}


	/**
	 * Rolls the view to the given 16.16 degrees over the given time.
	 */
	public final void setSpeed( int degrees, long ms )
	{
		rollStart = roll;
		rollEnd = degrees;
		rollTime = ms;
		rollElapsed = 0L;
		// With no time the roll is set at once. rollElapsed 0 is not below rollTime, so tick
		// leaves it.
		if( ms <= 0L )
		{
			roll = degrees;
		}
	}


	/**
	 * Writes the current pose into the given six values.
	 */
	public final void setLimits( int[] out )
	{
		System.arraycopy( pose, 0, out, 0, 6 );
	}


	private static int glide( int from, int to, long time, long total )
	{
		// Past the end, or with zero time, the end value is returned exactly.
		if( time >= total )
		{
			return to;
		}
		return from + MathUtils.fixedMultiply( to - from, MathUtils.smoothStepFixed( 0, (int)total, (int)time ) );
	}


	/**
	 * Places the camera at the eye, looking down its -Z axis at the look-at point with +Y up.
	 */
	private void apply()
	{
		if( camera == null )
		{
			return;
		}
		float ex = ( pose[0] + offset[0] ) / 65536F;
		float ey = ( pose[1] + offset[1] ) / 65536F;
		float ez = ( pose[2] + offset[2] ) / 65536F;
		float fx = ( pose[3] + offset[3] ) / 65536F - ex;
		float fy = ( pose[4] + offset[4] ) / 65536F - ey;
		float fz = ( pose[5] + offset[5] ) / 65536F - ez;
		float length = (float)Math.sqrt( fx * fx + fy * fy + fz * fz );
		// An eye on the look-at point leaves the camera as it was.
		if( length == 0F )
		{
			return;
		}
		fx /= length;
		fy /= length;
		fz /= length;
		// right = forward x up(0, 1, 0); straight up or down falls back to +X.
		float rx = -fz;
		float rz = fx;
		float rightLength = (float)Math.sqrt( rx * rx + rz * rz );
		if( rightLength == 0F )
		{
			rx = 1F;
			rz = 0F;
		}
		else
		{
			rx /= rightLength;
			rz /= rightLength;
		}
		// up = right x forward
		float ux = -rz * fy;
		float uy = rz * fx - rx * fz;
		float uz = rx * fy;
		double angle = Math.toRadians( roll / 65536.0 );
		float c = (float)Math.cos( angle );
		float s = (float)Math.sin( angle );
		// Turns the right and up vectors about the forward axis by the roll angle.
		float rollX = rx * c + ux * s;
		float rollY = uy * s;
		float rollZ = rz * c + uz * s;
		ux = ux * c - rx * s;
		uy = uy * c;
		uz = uz * c - rz * s;
		// Row-major 3x3 with right, up and -forward as columns. Entries 3, 7 and 11 stay 0, since
		// translation goes through setTranslation.
		matrix[0] = rollX;
		matrix[1] = ux;
		matrix[2] = -fx;
		matrix[4] = rollY;
		matrix[5] = uy;
		matrix[6] = -fy;
		matrix[8] = rollZ;
		matrix[9] = uz;
		matrix[10] = -fz;
		matrix[15] = 1F;
		transform.set( matrix );
		camera.setTransform( transform );
		camera.setTranslation( ex, ey, ez );
	}
}
