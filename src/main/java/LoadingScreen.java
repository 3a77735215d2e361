import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The start screen of extended mode. It shows itself and asks whether sound should be on: the
 * left soft key answers yes, the right one no. The answer goes to soundChoice, done is set and the
 * game canvas is shown. BoxingMIDlet calls step until done.
 */
public final class LoadingScreen extends Canvas
{
	public static boolean soundChoice = true;

	public boolean done = false;

	private final BoxingMIDlet midlet;
	private final GameCanvas canvas;
	private final int width;
	private final int height;
	// -1 until a soft key answers, then 1 for sound on and 0 for off.
	private int answer = -1;


	public LoadingScreen( BoxingMIDlet midlet, GameCanvas canvas, int width, int height )
	{
		this.midlet = midlet;
		this.canvas = canvas;
		this.width = width;
		this.height = height;
		setFullScreenMode( true );
		Display.getDisplay( midlet ).setCurrent( this );
	}


	public final void step()
	{
		if( answer < 0 )
		{
			repaint();
			try
			{
				// Without this pause a caller that loops on step until done would spin. Each wait
				// repaints once and sleeps 50 ms.
				Thread.sleep( 50L );
			}
			catch( InterruptedException e )
			{
			}
			return;
		}
		// soundChoice is written before done is set and the game canvas is shown.
		soundChoice = answer == 1;
		done = true;
		Display.getDisplay( midlet ).setCurrent( canvas );
	}


	protected final void keyPressed( int key )
	{
		// -6 and -7 are the same soft key codes GameDriver names SOFT_LEFT and SOFT_RIGHT. Any
		// other key leaves answer at -1, so step keeps waiting.
		if( key == -6 )
		{
			answer = 1;
		}
		else if( key == -7 )
		{
			answer = 0;
		}
	}


	protected final void paint( Graphics g )
	{
		g.setColor( 0 );
		g.fillRect( 0, 0, width, height );
		g.setFont( GameCanvas.defaultFont );
		g.setColor( 0xffffff );
		// The question is centred: width >> 1 halves the width, so 240 gives 120.
		g.drawString( canvas.getString( 14 ) + "?", width >> 1, height >> 1, Graphics.HCENTER | Graphics.BASELINE );
		g.drawString( canvas.getString( 64 ), 5, height - 2, Graphics.LEFT | Graphics.BOTTOM );
		g.drawString( canvas.getString( 65 ), width - 5, height - 2, Graphics.RIGHT | Graphics.BOTTOM );
	}
}
