/*
 * A 3x3 float matrix for 2D transforms on column vectors (x, y, 1), with translation in the third
 * column as setTranslate shows. A new instance is all zeros until setIdentity, setScale or
 * setMatrix fills it. preScale and preTranslate build a temporary matrix and multiply it in
 * through preConcatenate. Persistence goes two ways: a "transform" tuple of the nine values in row
 * order, and Java serialization through writeObject and readObject, which use the same order.
 */
package org.pelretra.labnote.client.docobject.image;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImMatrix implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Field mRC holds row R, column C.
	 */
	public float m00;
	public float m01;
	public float m02;
	public float m10;
	public float m11;
	public float m12;
	public float m20;
	public float m21;
	public float m22;

	public int hashCode()
	{
		// Adding 0.0 maps -0.0 to 0.0, matching equals, which compares with ==.
		return Double.valueOf(m00 + 0.0).hashCode() + Double.valueOf(m01 + 0.0).hashCode() + Double.valueOf(m02 + 0.0).hashCode()
				+ Double.valueOf(m10 + 0.0).hashCode() + Double.valueOf(m11 + 0.0).hashCode() + Double.valueOf(m12 + 0.0).hashCode()
				+ Double.valueOf(m20 + 0.0).hashCode() + Double.valueOf(m21 + 0.0).hashCode() + Double.valueOf(m22 + 0.0).hashCode();
	}

	public TupleFormat toTuple()
	{
		return new TupleFormat( "transform", m00, m01, m02, m10, m11, m12, m20, m21, m22 );
	}	

	/**
	 * Positions 1 to 9 follow the row order that toTuple writes.
	 */
	public static ImMatrix fromTuple( TupleFormat t )
	{
		ImMatrix m = new ImMatrix();
		m.m00 = t.getFloat(1);
		m.m01 = t.getFloat(2);
		m.m02 = t.getFloat(3);
		m.m10 = t.getFloat(4);
		m.m11 = t.getFloat(5);
		m.m12 = t.getFloat(6);
		m.m20 = t.getFloat(7);
		m.m21 = t.getFloat(8);
		m.m22 = t.getFloat(9);
		return m;
	}

	/**
	 * Float == treats -0.0 and 0.0 as equal, but NaN as unequal, so a matrix holding NaN is not
	 * equal to itself.
	 */
	public boolean equals( Object obj )
	{
		if (! ( obj instanceof ImMatrix ) )
			return false;
		ImMatrix other = (ImMatrix) obj;
		if ( m00 != other.m00 ) 
			return false;		
		if ( m01 != other.m01 ) 
			return false;		
		if ( m02 != other.m02 ) 
			return false;		
		if ( m10 != other.m10 ) 
			return false;		
		if ( m11 != other.m11 ) 
			return false;		
		if ( m12 != other.m12 ) 
			return false;		
		if ( m20 != other.m20 ) 
			return false;		
		if ( m21 != other.m21 ) 
			return false;		
		if ( m22 != other.m22 ) 
			return false;		
		return true;
	}

	public void setIdentity()
	{
		m00 = 1;
		m01 = 0;
		m02 = 0;

		m10 = 0;
		m11 = 1;
		m12 = 0;

		m20 = 0;
		m21 = 0;
		m22 = 1;
	}

	
	
	/**
	 * Only the nine floats are written, without defaultWriteObject, so readObject must read them
	 * in exactly this order; changing either method alone breaks every stream written before.
	 */
	private void writeObject( ObjectOutputStream out ) throws IOException 
	{
		out.writeFloat( m00 );
	    out.writeFloat( m01 );
	    out.writeFloat( m02 );
	    out.writeFloat( m10 );
	    out.writeFloat( m11 );
	    out.writeFloat( m12 );
	    out.writeFloat( m20 );
	    out.writeFloat( m21 );
	    out.writeFloat( m22 );
	}
	
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException 
	{	 
		m00 = in.readFloat();
		m01 = in.readFloat();
		m02 = in.readFloat();
		m10 = in.readFloat();
		m11 = in.readFloat();
		m12 = in.readFloat();
		m20 = in.readFloat();
		m21 = in.readFloat();
		m22 = in.readFloat();
	}

	
	/**
	 * Sets <i>this</i> matrix to all the values in the matrix
	 * <code>m</code>.
	 * @param m The matrix whose values are copied.
	 */
	public void setMatrix(ImMatrix m) {
		this.m00 = m.m00; this.m01 = m.m01; this.m02 = m.m02;
		this.m10 = m.m10; this.m11 = m.m11; this.m12 = m.m12;
		this.m20 = m.m20; this.m21 = m.m21; this.m22 = m.m22;
	}

	
	
	public void setScale(float sx, float sy) 
	{		
		m00 = sx;
		m01 = 0.0f;
		m02 = 0.0f;
		m10 = 0.0f;
		m11 = sy;
		m12 = 0.0f;
		m20 = 0.0f;
		m21 = 0.0f;
		m22 = 1.0f;		
		
	}

	
	/**
	 * Computes this = this * S, so points are scaled before the existing transform applies. With
	 * this as a translation by (5,0), preScale(2,2) sends (1,0) to (2,0) and then to (7,0).
	 */
	public void preScale(float sx, float sy) 
	{			
		ImMatrix m = new ImMatrix();
		m.setScale(sx, sy);
		preConcatenate(m);		
	}

	
	/**
	 * Computes this = this * T, so the translation acts on points before the existing transform.
	 */
	public void preTranslate(float tx, float ty) 
	{		
		ImMatrix m = new ImMatrix();
		m.setTranslate(tx, ty);
		preConcatenate(m);		
	}
	
	
	/**
	 * Sets this matrix to a translate matrix specified by the
	 * translation values in <code>tx</code> and <code>ty</code>.
	 * @param tx the x axis translation
	 * @param ty the y axis translation
	 */
	private void setTranslate(float tx, float ty) 
	{		
		
		m00 = 1.0f;
		m01 = 0.0f;
		m02 = tx;
		m10 = 0.0f;
		m11 = 1.0f;
		m12 = ty;
		m20 = 0.0f;
		m21 = 0.0f;
		m22 = 1.0f;		
		
	}


	/**
	 * Returns the determinant of the matrix.
	 * @return the determinant of the matrix.
	 */
	public double determinant() {
	    // Expands by cofactors down the first column; the products are computed in float and only
	    // the result is widened to double.
	    double det = 0f;
	    det = ( m00 * ( m22* m11 - m21 * m12 )
	    - m10 * ( m22* m01 - m21 * m02 )
	    + m20 * ( m12* m01 - m11 * m02 ) );
	    return det;
	}

	
	/**
	 * Returns the inverse of <i>this</i> matrix as a new matrix.
	 * @return the inverse matrix
	 */
	public ImMatrix getInverse() 
	{
	    // Builds the adjugate and divides it by the determinant. For setScale(2,4) the adjugate
	    // diagonal is 4, 2, 8 and det is 8, giving 0.5, 0.25, 1. For a singular matrix det is 0,
	    // so 1/det is infinite and the entries become infinite or NaN; no exception is thrown.
	    double det = determinant();
	    ImMatrix m = new ImMatrix();
	    m.m00 = m22 * m11 - m21 * m12;
	    m.m01 = -(m22 * m01 - m21 * m02);
	    m.m02 = m12 * m01 - m11 * m02;
	    m.m10 = -(m22 * m10 - m20 * m12);
	    m.m11 = m22 * m00 - m20 * m02;
	    m.m12 = -(m12 * m00 - m10 * m02);
	    m.m20 = m21 * m10 - m20 * m11;
	    m.m21 = -(m21 * m00 - m20 * m01);
	    m.m22 = m11 * m00 - m10 * m01;
	    
	    m.scale(1/det);
	    return m;
	}

	/**
	 * Each compound assignment narrows the double product back to float.
	 */
	private void scale( double s ) 
	{
		m00 *= s;
		m01 *= s;
		m02 *= s;
		m10 *= s;
		m11 *= s;
		m12 *= s;
		m20 *= s;
		m21 *= s;
		m22 *= s;
	}


	/**
	 * Sets <i>this</i> matrix to the matrix resulting from
	 * the multiplication of the two matrices:
	 * <i>this * m</i>.
	 * @param m The matrix to be multiplied.
	 */
	public void preConcatenate(ImMatrix m) 
	{
	    // All nine results go into locals before any field is written, because every sum reads the
	    // old values of this. This also keeps preConcatenate(this) correct.
	    float m00 = this.m00*m.m00 + this.m01*m.m10 + this.m02*m.m20;
	    float m10 = this.m10*m.m00 + this.m11*m.m10 + this.m12*m.m20;
	    float m20 = this.m20*m.m00 + this.m21*m.m10 + this.m22*m.m20;

	    float m01 = this.m00*m.m01 + this.m01*m.m11 + this.m02*m.m21;
	    float m11 = this.m10*m.m01 + this.m11*m.m11 + this.m12*m.m21;
	    float m21 = this.m20*m.m01 + this.m21*m.m11 + this.m22*m.m21;

	    float m02 = this.m00*m.m02 + this.m01*m.m12 + this.m02*m.m22;
	    float m12 = this.m10*m.m02 + this.m11*m.m12 + this.m12*m.m22;
	    float m22 = this.m20*m.m02 + this.m21*m.m12 + this.m22*m.m22;
	    
	    this.m00 = m00;
	    this.m01 = m01;
	    this.m02 = m02;
	    this.m10 = m10;
	    this.m11 = m11;
	    this.m12 = m12;
	    this.m20 = m20;
	    this.m21 = m21;
	    this.m22 = m22;
	}
	
	
	/**
	 * Only the diagonal is set; the other six entries keep their current values.
	 */
	public void randomContent()
	{
		m00 = (float) Math.random();
		m11 = (float) Math.random();
		m22 = 1;
	}    
	
   
	public String toString()
	{
	    return ""+m00+"\t"+m01+"\t"+m02+"\n"+
	    		  m10+"\t"+m11+"\t"+m12+"\n"+
	    		  m20+"\t"+m21+"\t"+m22;
	}	
	
}
