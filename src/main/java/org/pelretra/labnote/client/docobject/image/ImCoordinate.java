/*
 * A mutable 2D point with float x and y, used by the image elements for positions and vertices; it
 * converts to and from a tuple named "p" holding x then y, and its equality and hash agree on the
 * two coordinates.
 */
package org.pelretra.labnote.client.docobject.image;

import java.io.Serializable;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImCoordinate implements Serializable
{
	public float x, y;

	public ImCoordinate(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public ImCoordinate(ImCoordinate p)
	{
		this.x = p.x;
		this.y = p.y;
	}

	@Override
	public int hashCode()
	{
		// Zero is mapped to positive zero so -0.0 and 0.0, which equals treats as equal through
		// ==, also hash alike.
		return 31 * Double.valueOf(x == 0 ? 0f : x).hashCode() + Double.valueOf(y == 0 ? 0f : y).hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ImCoordinate))
			return false;
		final ImCoordinate other = (ImCoordinate) obj;
		if (!(this.x == other.x && this.y == other.y))
			return false;
		return true;
	}

	public TupleFormat toTuple()
	{
		return new TupleFormat("p", x, y);
	}

	public static ImCoordinate fromTuple(TupleFormat re)
	{
		return new ImCoordinate(re.getFloat(1), re.getFloat(2));
	}

	public void randomContent()
	{
		x = (float) Math.random();
		y = (float) Math.random();
	}

	public static ImCoordinate randomInstance()
	{
		return new ImCoordinate((float) Math.random(), (float) Math.random());
	}
}
