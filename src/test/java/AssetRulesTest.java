import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Rules of the data files and the parts built from them, loaded as GameCanvas.initGame loads
 * them.
 */
public class AssetRulesTest
{
	private static final AssetLoader assets = new AssetLoader( "/" );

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
		assertEquals( 1, frame( player ) );
		AnimationPlayer.advance( player, 201 );
		assertEquals( "frame 0 is shown", 0, frame( player ) );
		AnimationPlayer.advance( player, 201 );
		assertEquals( "then the loop wraps", 1, frame( player ) );
	}
}
