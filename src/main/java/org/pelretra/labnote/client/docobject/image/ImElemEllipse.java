/*
 * An axis-aligned ellipse given by a center and two radii, with line and fill styles; it
 * serializes as an "ellipse" tuple whose children are looked up by name when read back, and it
 * supports hit-testing and bounding boxes.
 */
package org.pelretra.labnote.client.docobject.image;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImElemEllipse extends ImElemShape
{
	private static final long serialVersionUID = 1L;
	public ImCoordinate pos = new ImCoordinate(0, 0);
	public float rx, ry;
	/**
	 * Both styles start as the shared default objects; fromTuple and randomContent replace these
	 * references rather than changing them.
	 */
	public ImLineStyle linestyle = ImLineStyle.defaultStyle;
	public ImFillStyle fillstyle = ImFillStyle.defaultStyle;

	public void setPos(float x, float y)
	{
		this.pos = new ImCoordinate(x, y);
	}

	@Override
	public TupleFormat toTuple()
	{
		return new TupleFormat("ellipse", pos.toTuple(), new TupleFormat("rx", rx), new TupleFormat("ry", ry),
				linestyle.toTuple(), fillstyle.toTuple());
	}

	@Override
	public void fromTuple(TupleFormat te)
	{
		this.pos = ImCoordinate.fromTuple(te.findTuple("p"));
		rx = te.findTuple("rx").getFloat(1);
		ry = te.findTuple("ry").getFloat(1);
		linestyle = ImLineStyle.fromTuple(te.findTuple("linestyle"));
		fillstyle = ImFillStyle.fromTuple(te.findTuple("fillstyle"));
	}

	@Override
	public int hashCode()
	{
		// Adding 0.0 turns -0.0 into 0.0, so radii that compare equal with == also hash alike.
		return pos.hashCode() + Double.valueOf(rx + 0.0).hashCode() + Double.valueOf(ry + 0.0).hashCode() + linestyle.hashCode()
				+ fillstyle.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ImElemEllipse))
			return false;
		final ImElemEllipse other = (ImElemEllipse) obj;
		if (!(this.pos.equals(other.pos) && this.rx == other.rx && this.ry == other.ry &&
				this.linestyle.equals(other.linestyle) && this.fillstyle.equals(other.fillstyle)))
			return false;
		return true;
	}

	/**
	 * Moves the point into the ellipse's frame and scales it onto a unit circle; for center (2,3),
	 * rx 2 and ry 1, the point (3,3) becomes (0.5,0), and 0.25 is at most 1, so it is inside.
	 */
	public boolean contains(float x, float y)
	{
		x -= pos.x;
		y -= pos.y;
		x /= rx;
		y /= ry;
		if (x * x + y * y <= 1)
			return true;
		else
			return false;
	}

	public ImRect getBounds()
	{
		return new ImRect(pos.x - rx, pos.y - ry, pos.x + rx, pos.y + ry);
	}

	@Override
	public void randomContent()
	{
		pos.randomContent();
		rx = (float) Math.random();
		ry = (float) Math.random();
		linestyle = ImLineStyle.randomInstance();
		fillstyle = ImFillStyle.randomInstance();
	}
}
