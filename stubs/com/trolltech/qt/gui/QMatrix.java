/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QPointF;

/** A 2D affine matrix: x' = m11*x + m21*y + dx, y' = m12*x + m22*y + dy. */
public class QMatrix {
	final double m11, m12, m21, m22, dx, dy;

	public QMatrix() {
		this(1, 0, 0, 1, 0, 0);
	}

	public QMatrix(double m11, double m12, double m21, double m22, double dx, double dy) {
		this.m11 = m11;
		this.m12 = m12;
		this.m21 = m21;
		this.m22 = m22;
		this.dx = dx;
		this.dy = dy;
	}

	public QPointF map(QPointF p) {
		return new QPointF(m11 * p.x() + m21 * p.y() + dx, m12 * p.x() + m22 * p.y() + dy);
	}

	public double determinant() {
		return m11 * m22 - m12 * m21;
	}

	public QMatrix inverted() {
		double d = determinant();
		if (d == 0)
			return new QMatrix();
		return new QMatrix(m22 / d, -m12 / d, -m21 / d, m11 / d, (m21 * dy - m22 * dx) / d, (m12 * dx - m11 * dy) / d);
	}
}
