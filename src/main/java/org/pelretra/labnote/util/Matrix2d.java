package org.pelretra.labnote.util;

import javax.vecmath.Vector2d;

/**
 * A 2x2 matrix for transforming points in the plane. Starts as the identity
 */
public class Matrix2d {
	public double m00 = 1, m01 = 0;
	public double m10 = 0, m11 = 1;

	/**
	 * Become a rotation by angle radians, counterclockwise
	 */
	public void rot(double angle) {
		double c = Math.cos(angle);
		double s = Math.sin(angle);
		m00 = c;
		m01 = -s;
		m10 = s;
		m11 = c;
	}

	/**
	 * Multiply v by this matrix, in place
	 */
	public void transform(Vector2d v) {
		double x = m00 * v.x + m01 * v.y;
		double y = m10 * v.x + m11 * v.y;
		v.x = x;
		v.y = y;
	}
}
