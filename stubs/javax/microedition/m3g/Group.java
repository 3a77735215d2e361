/*
 * Stand-in for the M3G (JSR-184) renderer, which no registry serves: it keeps what the game
 * sets on it and draws nothing.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node
{
	private Vector children = new Vector();

	/** As in M3G, a node has one parent: adding one that has a parent, or a World, is refused. */
	public void addChild( Node child )
	{
		if( child == null )
			throw new NullPointerException();
		// Unlike M3G, an ancestor of this group is not refused.
		if( child == this || child.parent != null || child instanceof World )
			throw new IllegalArgumentException();
		children.addElement( child );
		child.parent = this;
	}

	public void removeChild( Node child )
	{
		if( child != null && children.removeElement( child ) )
			child.parent = null;
	}

	public int getChildCount()
	{
		return children.size();
	}

	public Node getChild( int index )
	{
		return (Node) children.elementAt( index );
	}

	/** A copy of the group, its children copied with it. */
	public Object3D duplicate()
	{
		Group copy = new Group();
		copy.setRenderingEnable( isRenderingEnabled() );
		for( int i = 0; i < getChildCount(); i++ )
			copy.addChild( (Node) getChild( i ).duplicate() );
		return copy;
	}
}
