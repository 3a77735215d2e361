/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it, clears a world's view to its background and draws no models.
 */
package javax.microedition.m3g;

/** Binds, sets a viewport, clears it and releases; it draws no nodes. */
public class Graphics3D
{
	private static Graphics3D instance;
	private Object target;
	private int[] viewport = new int[4];

	public static synchronized Graphics3D getInstance()
	{
		if( instance == null )
			instance = new Graphics3D();
		return instance;
	}

	public void bindTarget( Object target )
	{
		bindTarget( target, true, 0 );
	}

	/** As in M3G, binding twice without a release is refused. */
	public synchronized void bindTarget( Object target, boolean depthBuffer, int hints )
	{
		// Hints and depthBuffer are ignored.
		if( target == null )
			throw new NullPointerException();
		if( this.target != null )
			throw new IllegalStateException();
		this.target = target;
	}

	public synchronized void releaseTarget()
	{
		target = null;
	}

	public void setViewport( int x, int y, int width, int height )
	{
		viewport[0] = x;
		viewport[1] = y;
		viewport[2] = width;
		viewport[3] = height;
	}

	/** Clears the viewport as M3G does: to the background's colour, or to black without one. */
	public void clear( Background background )
	{
		checkBound();
		if( target instanceof javax.microedition.lcdui.Graphics && ( background == null || background.colorClear ) )
		{
			javax.microedition.lcdui.Graphics g = (javax.microedition.lcdui.Graphics) target;
			g.setColor( background == null ? 0 : background.color );
			g.fillRect( viewport[0], viewport[1], viewport[2], viewport[3] );
		}
	}

	/** Clears with the world's background; the nodes are not drawn. */
	public void render( World world )
	{
		// Unlike M3G, a world without an active camera is not refused.
		clear( world.background );
	}

	public void setCamera( Camera camera, Transform transform )
	{
	}

	public void render( Node node, Transform transform )
	{
		checkBound();
	}

	private void checkBound()
	{
		if( target == null )
			throw new IllegalStateException();
	}
}
