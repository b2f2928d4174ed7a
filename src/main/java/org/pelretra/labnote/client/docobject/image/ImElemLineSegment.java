/*
 * An open polyline made of an ordered list of vertices plus a line style. It serializes as a tuple
 * starting with the word "line", then one "p" tuple per vertex in order, then the line style;
 * reading back walks the child tuples and picks each by the name in its first slot.
 */
package org.pelretra.labnote.client.docobject.image;

import java.util.ArrayList;
import java.util.List;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImElemLineSegment extends ImElemShape
{
	private static final long serialVersionUID = 1L;
	public List<ImCoordinate> points = new ArrayList<ImCoordinate>();
	public ImLineStyle linestyle = ImLineStyle.defaultStyle;

	public int getNumVert()
	{
		return points.size();
	}

	public void removePoint(int i)
	{
		points.remove(i);
	}

	public ImCoordinate getPoint(int i)
	{
		return points.get(i);
	}

	public void addPoint(float x, float y)
	{
		points.add(new ImCoordinate(x, y));
	}

	@Override
	public TupleFormat toTuple()
	{
		TupleFormat e = new TupleFormat();
		e.addElement("line");
		for (int i = 0; i < getNumVert(); ++i)
		{
			ImCoordinate c = points.get(i);
			TupleFormat pe = new TupleFormat("p", c.x, c.y);
			e.addElement(pe);
		}
		TupleFormat ls = linestyle.toTuple();
		e.addElement(ls);
		return e;
	}

	/**
	 * Points are appended to the existing list and unknown names are ignored, so a fresh object is
	 * expected; vertex order is kept as written.
	 */
	public void fromTuple(TupleFormat re)
	{
		for (TupleFormat oe : re.iterator(TupleFormat.class))
		{
			String oname = oe.getString(0);
			if (oname.equals("p"))
				points.add(ImCoordinate.fromTuple(oe));
			else if (oname.equals("linestyle"))
			{
				linestyle = ImLineStyle.fromTuple(oe);
			}
		}
	}

	@Override
	public int hashCode()
	{
		// Adds the vertex count instead of hashing each point, and equal segments share that
		// count.
		return super.hashCode() + linestyle.hashCode() + getNumVert();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ImElemLineSegment) || !super.equals(obj))
			return false;
		final ImElemLineSegment other = (ImElemLineSegment) obj;
		if (getNumVert() != other.getNumVert())
			return false;
		for (int i = 0; i < getNumVert(); ++i)
			if (!getPoint(i).equals(other.getPoint(i)))
				return false;
		if (!linestyle.equals(other.linestyle))
			return false;
		return true;
	}

	public void setPoint(int i, ImCoordinate p)
	{
		points.set(i, p);
	}

	public void addPoint(ImCoordinate p)
	{
		addPoint(p.x, p.y);
	}

	public void prependPoint(ImCoordinate p)
	{
		// Copies the given point, so later changes to p do not affect the segment; inserting at
		// index 0 shifts the other vertices up by one.
		points.add(0, new ImCoordinate(p));
	}

	public ImRect getBounds()
	{
		// An empty segment has no bounds and returns null, so callers must check for it.
		if (getNumVert() == 0)
			return null;
		ImRect r = new ImRect(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
		for (ImCoordinate c : points)
		{
			if (c.x < r.x1)
				r.x1 = c.x;
			if (c.x > r.x2)
				r.x2 = c.x;
			if (c.y < r.y1)
				r.y1 = c.y;
			if (c.y > r.y2)
				r.y2 = c.y;
		}
		return r;
	}

	@Override
	public void randomContent()
	{
		linestyle = ImLineStyle.randomInstance();
		for (int i = 0; i < 10; ++i)
			addPoint(ImCoordinate.randomInstance());
	}

}
