/*
 * Describes a line by colour and width as an immutable value whose update methods return new
 * instances. toTuple nests a "width" tuple and the colour's tuple inside "linestyle", and
 * fromTuple looks both up by name.
 */
package org.pelretra.labnote.client.docobject.image;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImLineStyle
{
	private float width;
	private ImColor color = ImColor.black;
	
	/**
	 * Shared default of black at width 0.
	 */
	public static final ImLineStyle defaultStyle = new ImLineStyle( ImColor.black, 0 );
	
	
	public ImLineStyle( ImColor color, float width )
	{
		this.width = width;
		this.color = color;
	}

	
	/**
	 * Only fromTuple uses this, filling the fields directly; color starts as black from its
	 * initializer.
	 */
	private ImLineStyle()
	{
	}


	public float getWidth()
	{
		return width;
	}
	
	public ImColor getColor()
	{
		return color;
	}
	
	public int hashCode()
	{
		// Width is left out of the hash, which stays consistent with equals because equal styles
		// have equal colours.
		return color.hashCode();
	}

	public boolean equals( Object obj )
	{
		if (! ( obj instanceof ImLineStyle ) )
			return false;
		ImLineStyle other = (ImLineStyle) obj;
		if ( !color.equals( other.color ) )
			return false;		
		if ( width != other.width )
			return false;
		return true;
	}
	
	public TupleFormat toTuple()
	{
		return new TupleFormat( "linestyle", new TupleFormat("width", width), color.toTuple() );
	}
	
	public static ImLineStyle fromTuple( TupleFormat tuple )
	{
		ImLineStyle ls = new ImLineStyle();
		ls.width = tuple.findTuple("width").getFloat(1);
		ls.color = ImColor.fromTuple( tuple.findTuple("color") );
		return ls;
	}


	public static ImLineStyle randomInstance()
	{
		// The width is a whole number from 0 to 9.
		return new ImLineStyle( ImColor.randomInstance(), (int) ( Math.random() * 10 ) );
	}


	public ImLineStyle updateLineThickness( int t )
	{
		return new ImLineStyle( this.color, t );
	}


	public ImLineStyle updateLineStyleColor( ImColor col )
	{
		return new ImLineStyle( col, this.width);
	}
	
}
