/*
 * Runs the game on record stores kept as files under a temporary user.home, so that a second boot
 * of the MIDlet reads what the first one saved. The first test switches sound and vibration off
 * through the in-game menu, exits, boots again and finds both still off, with the effects player
 * disabled. The second test continues on that boot: it pauses the MIDlet, reads the saved score
 * back through a fresh SaveData, resumes, and answers the reopened menu so the boxer select
 * continues where it stood.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The in-game menu's options kept in "gamedata" across a restart, then a pause and resume. The
 * record stores are files in a fresh home, so the second start reads what the first one wrote.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class SettingsTest
{
	/**
	 * Runs before any boot, so the file stores land in the new temp directory.
	 */
	@BeforeClass
	public static void freshHome() throws Exception
	{
		System.setProperty( "user.home", Files.createTempDirectory( "boxing-home" ).toString() );
	}

	private static void down( int times ) throws Exception
	{
		for( int i = 0; i < times; i++ )
		{
			GameDriver.press( GameDriver.action( Canvas.DOWN ) );
		}
	}

	@Test
	public void a_soundAndVibrationSwitchedOffStayOffAfterARestart() throws Exception
	{
		GameCanvas game = GameDriver.boot( "file" );
		assertTrue( "sound starts on", game.profile.soundOn );
		GameDriver.fire();
		GameDriver.waitForScene( 7, 0, 15000 );
		GameDriver.press( GameDriver.SOFT_RIGHT );
		GameDriver.waitForMenu( true );
		// The fire presses below switch sound off and then, one row down, vibration; SOFT_RIGHT
		// closes the menu.
		down( 3 );
		GameDriver.fire();
		GameDriver.fire();
		down( 1 );
		GameDriver.fire();
		GameDriver.press( GameDriver.SOFT_RIGHT );
		assertFalse( game.profile.soundOn );
		assertFalse( game.profile.enabled );

		// Exit from the menu, and start the game again.
		down( 6 );
		GameDriver.fire();
		GameDriver.press( GameDriver.SOFT_LEFT );
		game = GameDriver.boot( "file" );
		assertFalse( "sound kept off", game.profile.soundOn );
		assertFalse( "vibration kept off", game.profile.enabled );
		// effectsPlayer's private enabled flag shows the loaded setting reached it.
		assertEquals( "the sound player obeys it", Boolean.FALSE, GameDriver.field( GameCanvas.effectsPlayer, "enabled" ) );
	}

	@Test
	public void b_pauseSavesAndResumeContinuesWithTheMenuOpen() throws Exception
	{
		// Fire on the new boot's title goes straight to the boxer select.
		GameDriver.fire();
		RaceScene select = (RaceScene)GameDriver.waitForScene( 0, 7, 15000 );
		GameDriver.press( GameDriver.action( Canvas.RIGHT ) );
		Object boxer = GameDriver.field( select, "leftIndex" );
		// Set only in memory, so a fresh SaveData that reads 1234 shows that pauseApp saved it.
		GameDriver.canvas().profile.score = 1234;
		// Kept to compare the scene's text after the resume.
		String[] text = GameCanvas.currentLines;

		// MIDletBridge calls the lifecycle methods as the emulator does on a pause.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertTrue( GameDriver.canvas().paused );
		SaveData stored = new SaveData();
		stored.load();
		assertEquals( "paused and saved", 1234, stored.score );

		MIDletBridge.getMIDletAccess().startApp();
		GameDriver.waitForMenu( true );
		// The resume reopens the menu over the same scene object.
		assertSame( select, GameDriver.scene() );
		// Asked to leave, the player says no and resumes.
		down( 1 );
		GameDriver.fire();
		GameDriver.press( GameDriver.SOFT_RIGHT );
		GameDriver.press( GameDriver.action( Canvas.UP ) );
		GameDriver.fire();
		GameDriver.waitForMenu( false );
		// After the answer the select is back in state 7, with its text and index unchanged.
		assertEquals( 7, select.state );
		assertTrue( "the scene's text is back", java.util.Arrays.equals( text, GameCanvas.currentLines ) );
		assertEquals( boxer, GameDriver.field( select, "leftIndex" ) );
		// One more RIGHT changes leftIndex, so keys reach the scene again.
		GameDriver.press( GameDriver.action( Canvas.RIGHT ) );
		assertTrue( "the select goes on", !boxer.equals( GameDriver.field( select, "leftIndex" ) ) );
	}
}
