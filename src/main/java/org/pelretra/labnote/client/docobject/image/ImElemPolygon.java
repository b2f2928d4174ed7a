/*
 * A closed polygon with an ordered vertex list, a line style and a fill style; it serializes as a
 * "polygon" tuple of "p" vertices followed by both styles, and reading picks children by name in
 * any order. It offers a point-in-polygon test, bounds and a rectangle setter.
 */
package org.pelretra.labnote.client.docobject.image;

import java.util.ArrayList;
import java.util.List;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImElemPolygon extends ImElemShape
{
	private static final long serialVersionUID = 1L;
	public List<ImCoordinate> points = new ArrayList<ImCoordinate>();
	public ImLineStyle linestyle = ImLineStyle.defaultStyle;
	public ImFillStyle fillstyle = ImFillStyle.defaultStyle;

	@Override
	public TupleFormat toTuple()
	{
		TupleFormat pe = new TupleFormat("polygon");
		for (int i = 0; i < getNumVert(); ++i)
		{
			TupleFormat v = new TupleFormat("p", points.get(i).x, points.get(i).y);
			pe.addElement(v);
		}
		pe.addElement(linestyle.toTuple());
		pe.addElement(fillstyle.toTuple());
		return pe;
	}

	@Override
	public void fromTuple(TupleFormat re)
	{
		for (TupleFormat oe : re.iterator(TupleFormat.class))
		{
			String oname = oe.getString(0);
			if (oname.equals("p"))
				points.add(ImCoordinate.fromTuple(oe));
			else if (oname.equals("linestyle"))
				linestyle = ImLineStyle.fromTuple(oe);
			else if (oname.equals("fillstyle"))
				fillstyle = ImFillStyle.fromTuple(oe);
		}
	}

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

	public void addPoint(ImCoordinate p)
	{
		// Stores the given object itself without copying, so later changes to p move this vertex.
		points.add(p);
	}

	@Override
	public boolean equals(Object obj)
	{
		if( !(obj instanceof ImElemPolygon) || !super.equals(obj) )
			return false;
		ImElemPolygon other = (ImElemPolygon) obj;
		if( getNumVert() != other.getNumVert() )
			return false;
		for( int i = 0 ; i < getNumVert() ; ++i )
			if( !getPoint(i).equals(other.getPoint(i)) )
				return false;
		if( !linestyle.equals(other.linestyle) || !fillstyle.equals(other.fillstyle))
			return false;
		else
			return true;
	}

	@Override
	public int hashCode()
	{
		return super.hashCode() + linestyle.hashCode() + fillstyle.hashCode() + getNumVert();
	}
	
	/**
	 * Point-in-polygon test by even-odd ray crossing.
	 */
	public boolean contains(float testx, float testy)
	{
		boolean c = false;
		int numpoint = points.size();
		// j trails i by one and starts at the last vertex, so each pass checks edge (vj, vi) and
		// the closing edge is included; with no points the loop is skipped and false is returned.
		for (int i = 0, j = numpoint - 1; i < numpoint; j = i++)
		{
			ImCoordinate vi = this.getPoint(i);
			ImCoordinate vj = this.getPoint(j);
			// The first test keeps only edges crossing the horizontal line at testy, which keeps
			// vj.y and vi.y apart so the divisor is never zero; the second checks that the
			// crossing lies right of the point. For the square (0,0),(0,1),(1,1),(1,0) and point
			// (0.5,0.5), only the right edge counts, giving one flip and true.
			if (((vi.y > testy) != (vj.y > testy)) && (testx < (vj.x - vi.x) * (testy - vi.y) / (vj.y - vi.y) + vi.x))
				c = !c;
		}
		return c;
	}

	public ImRect getBounds()
	{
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
		fillstyle = ImFillStyle.randomInstance();
		for (int i = 0; i < 10; ++i)
			addPoint(ImCoordinate.randomInstance());
	}

	/**
	 * Sets a rectangular polygon with the four vertices passed as arguments.
	 *
	 * @param x1 left
	 * @param y1 top
	 * @param x2 right
	 * @param y2 bottom
	 */
	public void setRect(float x1, float y1, float x2, float y2)
	{
		// Vertices go (x1,y1), (x1,y2), (x2,y2), (x2,y1), walking the corners in order around the
		// rectangle.
		points.clear();
		addPoint(x1, y1);
		addPoint(x1, y2);
		addPoint(x2, y2);
		addPoint(x2, y1);
	}	
}
