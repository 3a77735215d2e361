/*
 * Checks three data rules without booting the game: a reversed looping animation passes through
 * frame 0 before it wraps, the record loader reads the same roster when its stream hands over at
 * most 100 bytes per read, and a variable-width bitmap font gives width 0 past its last glyph.
 * Streams are opened by numeric id through one shared AssetLoader, and private state is read with
 * GameDriver.field.
 */
import static org.junit.Assert.assertEquals;

import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Rules of the data files and the parts built from them, loaded as GameCanvas.initGame loads
 * them.
 */
public class AssetRulesTest
{
	/**
	 * Shared by every test here; each openStream call opens a fresh stream for the id it is given.
	 */
	private static final AssetLoader assets = new AssetLoader( "/" );

	/**
	 * The field is read by reflection and unboxed, so a frameIndex of another type would fail the
	 * cast.
	 */
	private static int frame( AnimationPlayer player ) throws Exception
	{
		return ( (Integer)GameDriver.field( player, "frameIndex" ) ).intValue();
	}

	@Test
	public void aReversedLoopShowsFrameZeroBeforeItWraps() throws Exception
	{
		AnimationSequence sprites = new AnimationSequence();
		sprites.loadAnimationTable( assets.openStream( 1094 ) );
		sprites.loadFrameTable( assets.openStream( 1095 ) );
		AnimationPlayer player = sprites.createPlayer();
		AnimationPlayer.setReversed( player, true );
		// Sprite 2 has two frames of 200 ms.
		AnimationPlayer.setSequence( player, 2, true, true );
		// Reversed and looped, the two-frame sequence starts on its last frame, index 1.
		assertEquals( 1, frame( player ) );
		// 201 ms is one past the 200 ms frame length, so exactly one step back is due.
		AnimationPlayer.advance( player, 201 );
		assertEquals( "frame 0 is shown", 0, frame( player ) );
		AnimationPlayer.advance( player, 201 );
		assertEquals( "then the loop wraps", 1, frame( player ) );
	}

	@Test
	public void theRosterReadsTheSameWhenItsStreamComesInPieces()
	{
		RecordLoader whole = new RecordLoader();
		whole.load( assets.openStream( 1093 ) );
		RecordLoader pieces = new RecordLoader();
		pieces.load( new FilterInputStream( assets.openStream( 1093 ) )
		{
			public int read( byte[] b, int off, int len ) throws IOException
			{
				// Caps each bulk read at 100 bytes, so the loader has to keep reading to fill what
				// it asks for.
				return super.read( b, off, Math.min( len, 100 ) );
			}
		} );
		assertEquals( whole.size(), pieces.size() );
		// The index passed is size() itself, the last record as this loader counts them.
		CarInfo last = pieces.get( pieces.size() );
		assertEquals( whole.get( whole.size() ).getName(), last.getName() );
		assertEquals( whole.get( whole.size() ).topSpeed, last.topSpeed );
	}

	@Test
	public void aVariableFontHasNoGlyphPastItsLast()
	{
		// Rows are glyph bounds whose third value is the width: from first char 'A', 'C' is row 2
		// with width 7, and 'D' falls one past the three rows.
		int[][] bounds = { { 0, 0, 5 }, { 5, 0, 6 }, { 11, 0, 7 } };
		// A null image is enough here, as only widths are asked for.
		BitmapFont font = BitmapFont.createVariableFont( null, 10, 1, 'A', bounds.length, bounds, false );
		assertEquals( 7, font.getCharWidth( 'C' ) );
		assertEquals( "no glyph and no fallback", 0, font.getCharWidth( 'D' ) );
	}
}
