/*
 * Base class for a game mode whose setup runs on its own thread. start records a value and
 * launches run on a new Thread. run calls initialize, then onKey with the recorded value unless it
 * is -1, then sets finished and calls onComplete unless the canvas reports cancellation. Any
 * Exception from these steps also sets finished and is shown as an error message through the
 * canvas.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameLoop implements Runnable
{
	public int state = 0;
	public int prevState = 0;
	public long lastTime = 0L;

	public boolean finished = false;
	public Thread thread;
	/**
	 * -1 means no state is set after initialize.
	 */
	public int pendingValue = -1;
	public boolean paused = false;
	public int counter;
	public boolean started = false;


	public void onHeavyHit()
	{
	}


	public final void start( int value )
	{
		pendingValue = value;
		finished = false;
		thread = new Thread( this );
		thread.start();
	}


	public abstract void initialize();


	public abstract void onKey( int newState );


	public abstract void onComplete();


	public abstract void handleKey( int keys, int actions );


	public void onHit( int x, int y, int z )
	{
	}


	public void onKnockdown( boolean fighterA, int action )
	{
	}


	public abstract void onPause();


	public abstract void update( long deltaTime );


	public abstract void render( Graphics g );


	/**
	 * Synchronized on this instance, so runs launched by repeated start calls execute one at a
	 * time.
	 */
	public synchronized final void run()
	{
		try
		{
			initialize();

			if( pendingValue != -1 )
			{
				onKey( pendingValue );
			}
			finished = true;
			// Only continue while the game is still running
			if( GameCanvas.getInstance().isCancelled() )
			{
				return;
			}
			onComplete();
		}
		catch( final Exception exception )
		{
			finished = true;
			GameCanvas.getInstance().showErrorMessage( exception.toString() );
		}
	}

}
