/*
 * A fill described by a single color with no setter; a change of color builds a new instance,
 * which keeps the shared default style untouched for shapes that refer to it.
 */
package org.pelretra.labnote.client.docobject.image;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImFillStyle
{
	public static final ImFillStyle defaultStyle = new ImFillStyle(ImColor.black);
	private ImColor color = new ImColor();

	public ImFillStyle(ImColor color)
	{
		// The given color is kept by reference, replacing the color made by the field initializer.
		this.color = color;
	}

	public ImColor getColor()
	{
		return this.color;
	}

	@Override
	public int hashCode()
	{
		return color.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ImFillStyle))
			return false;
		ImFillStyle other = (ImFillStyle) obj;
		return this.color.equals(other.color);
	}

	public TupleFormat toTuple()
	{
		return new TupleFormat("fillstyle", color.toTuple());
	}

	public static ImFillStyle fromTuple(TupleFormat re)
	{
		ImFillStyle fs = new ImFillStyle(ImColor.fromTuple(re.findTuple("color")));
		return fs;
	}

	public static ImFillStyle randomInstance()
	{
		return new ImFillStyle(ImColor.randomInstance());
	}

	public ImFillStyle updateFillStyleColor(ImColor col)
	{
		return new ImFillStyle(col);
	}

}
