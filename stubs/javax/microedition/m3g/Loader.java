/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it and draws nothing.
 */
package javax.microedition.m3g;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A PNG resource becomes an Image2D. A scene file (.m3g), which the game does not ship, becomes a
 * World holding two empty Groups, where the game takes its nodes from.
 */
public class Loader
{
	public static Object3D[] load( String name ) throws IOException
	{
		if( name.endsWith( ".m3g" ) )
		{
			World world = new World();
			world.addChild( new Group() );
			world.addChild( new Group() );
			return new Object3D[] { world };
		}
		// This is always RGB here, while M3G gives RGBA for a PNG with alpha.
		return new Object3D[] { new Image2D( Image2D.RGB, Image.createImage( name ) ) };
	}
}
