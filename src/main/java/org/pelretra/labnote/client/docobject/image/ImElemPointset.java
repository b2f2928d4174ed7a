/*
 * A bare list of points with no styles; it serializes as a tuple starting with the word "points"
 * followed by one "p" tuple per point, and reading back appends every child tuple named "p".
 */
package org.pelretra.labnote.client.docobject.image;

import java.util.ArrayList;
import java.util.List;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImElemPointset extends  ImElemShape
{
	private static final long serialVersionUID = 1L;
	public List<ImCoordinate> points = new ArrayList<ImCoordinate>();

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

	public TupleFormat toTuple()
	{
		TupleFormat e = new TupleFormat();
		e.addElement("points");
		for (int i = 0; i < getNumVert(); ++i)
		{
			// Writes the coordinates directly rather than through ImCoordinate.toTuple, giving the
			// same "p", x, y layout that fromTuple reads with ImCoordinate.fromTuple.
			ImCoordinate c = points.get(i);
			TupleFormat pe = new TupleFormat("p", c.x, c.y);
			e.addElement(pe);
		}
		return e;
	}

	public void fromTuple(TupleFormat re)
	{
		for (TupleFormat oe : re.iterator(TupleFormat.class))
		{
			String oname = oe.getString(0);
			if (oname.equals("p"))
				points.add(ImCoordinate.fromTuple(oe));
		}
	}

	@Override
	public int hashCode()
	{
		return super.hashCode() + getNumVert();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ImElemPointset) || !super.equals(obj))
			return false;
		final ImElemPointset other = (ImElemPointset) obj;
		if (getNumVert() != other.getNumVert())
			return false;
		// Points are compared pairwise by index, so the same points in another order are not
		// equal.
		for (int i = 0; i < getNumVert(); ++i)
			if (!getPoint(i).equals(other.getPoint(i)))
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
		points.add(0, new ImCoordinate(p));
	}

	public ImRect getBounds()
	{
		if (getNumVert() == 0)
			return null;
		// Starts the box at the first point and widens it for each point; for (1,5) and (3,2) the
		// result spans x 1 to 3 and y 2 to 5, and an empty set returns null.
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
		for (int i = 0; i < 10; ++i)
			addPoint(ImCoordinate.randomInstance());
	}
}
