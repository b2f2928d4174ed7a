/*
 * An axis-aligned rectangle given by two corners in either order; containsPoint sorts the corners
 * before testing. equals and hashCode compare the corners as stored, so the same area with its
 * corners swapped is not equal.
 */
package org.pelretra.labnote.client.docobject.image;

import java.io.Serializable;

public class ImRect implements Serializable
{
	public float x1;
	public float y1;
	public float x2;
	public float y2;

	public ImRect()
	{
	}
	
	public ImRect( float x1, float y1, float x2, float y2 )
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
	
	public float getWidth()
	{
		return DocumentObjectImage.fabs( x2-x1 );
	}
	
	public float getHeight()
	{
		return DocumentObjectImage.fabs( y2-y1 );
	}
	
	public int hashCode()
	{
		// Adding 0.0 maps -0.0 to 0.0, which matches the == comparisons in equals.
		return Double.valueOf(x1 + 0.0).hashCode() + Double.valueOf(y1 + 0.0).hashCode() + Double.valueOf(x2 + 0.0).hashCode() + Double.valueOf(y2 + 0.0).hashCode();
	}

	public boolean equals( Object obj )
	{
		if (! ( obj instanceof ImRect ) )
			return false;
		ImRect other = (ImRect) obj;
		if ( x1 != other.x1 )
			return false;
		if ( y1 != other.y1 )
			return false;
		if ( x2 != other.x2 )
			return false;
		if ( y2 != other.y2 )
			return false;
		return true;		
	}
	
	public void randomContent()
	{
		// Each corner gets a whole number from 0 to 9999, in no guaranteed order.
		x1 = (int) (Math.random()*10000);
		y1 = (int) (Math.random()*10000);
		x2 = (int) (Math.random()*10000);
		y2 = (int) (Math.random()*10000);
	}	
	
   
	public String toString()
	{
	    return "ImRect "+x1+", "+y1+", "+x2+", "+y2;
	}

	public boolean containsPoint( double x, double y )
	{		
		float xFrom;
		float xTo;
		
		if ( x1 < x2 )
		{
			xFrom = x1;
			xTo = x2;
		}
		else
		{
			xFrom = x2;
			xTo = x1;
		}

		float yFrom;
		float yTo;
		
		if ( y1 < y2 )
		{
			yFrom = y1;
			yTo = y2;
		}
		else
		{
			yFrom = y2;
			yTo = y1;
		}
		
		// The comparisons are strict, so edge points lie outside and a zero-width rectangle
		// contains nothing. For (0,0)-(10,10), (5,5) is inside but (0,5) is not.
		if ( x > xFrom && x < xTo && y > yFrom && y < yTo )
			return true;
		
		return false;
	}
	    
}
