/*
 * Holds a font's size, weight and style bits as an immutable value, so each update method returns
 * a new instance instead of changing fields. toTuple writes a "font" tuple with size, weight and
 * style, and fromTuple reads them back through the constructor, so they pass through the same
 * weight rule.
 */
package org.pelretra.labnote.client.docobject.image;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImFont
{
	private float size;
	private float weight;
	private int style;

	public static final int STYLE_NORMAL = 0;
	public static final int STYLE_ITALIC = 1;
	
	
	public ImFont( float size, float weight, int style )
	{
		// A weight of exactly 1 is stored as 50, and this also applies in fromTuple, so a tuple
		// holding weight 1 reads back as 50.
		if (weight==1)
			weight = 50;
		this.size = size;
		this.weight = weight;
		this.style = style;
	}

	
	/**
	 * Only style is hashed, which stays consistent with equals; fonts that differ only in size or
	 * weight share a bucket.
	 */
	public int hashCode()
	{
		return style;
	}
	
	public boolean equals( Object obj )
	{
		if (! ( obj instanceof ImFont ) )
			return false;
		ImFont other = (ImFont) obj;
		if ( size != other.size )
			return false;
		if ( weight != other.weight )
			return false;
		if ( style != other.style )
			return false;
		return true;
	}
	
	public boolean isItalic()
	{
		// Style is a bit mask, so any value with bit 0 set counts as italic, for example 3.
		if ( (style & STYLE_ITALIC) != 0 )
			return true;
		return false;
	}
	
	public TupleFormat toTuple()
	{
		return new TupleFormat("font", size, weight, style );
	}
	
	public static ImFont fromTuple( TupleFormat tuple )
	{
		// Positions 1 to 3 follow the order in which toTuple writes size, weight and style.
		float size = tuple.getFloat(1);
		float weight = tuple.getFloat(2);
		int style = tuple.getInt(3);
		
		ImFont font = new ImFont( size, weight, style );
		return font;
	}


	public static ImFont randomInstance()
	{
		ImFont f = new ImFont( (float) Math.random(), (float) Math.random(), (Math.random() < 0.5 ? STYLE_ITALIC : STYLE_NORMAL ) );
		return f;
	}

	public ImFont updateSize( int newSize )
	{
		return new ImFont(newSize, weight, style );
	}


	public ImFont updateWeight( float newWeight )
	{
		return new ImFont(size, newWeight, style );
	}


	public float getWeight()
	{
		return this.weight;
	}


	public float getSize()
	{
		return this.size;
	}


	public ImFont updateStyle( int newStyle )
	{
		return new ImFont( size, weight, newStyle );
	}

}
