/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;

/** A 2D affine transform (the projective terms are not kept). */
public class QTransform extends QMatrix {

	public QTransform() {
	}

	public QTransform(double m11, double m12, double m21, double m22, double dx, double dy) {
		super(m11, m12, m21, m22, dx, dy);
	}

	public QTransform(QMatrix m) {
		super(m.m11, m.m12, m.m21, m.m22, m.dx, m.dy);
	}

	public static QTransform fromScale(double sx, double sy) {
		return new QTransform(sx, 0, 0, sy, 0, 0);
	}

	public static QTransform fromTranslate(double dx, double dy) {
		return new QTransform(1, 0, 0, 1, dx, dy);
	}

	/** This transform followed by the other one. */
	public QTransform multiply(QMatrix o) {
		return new QTransform(m11 * o.m11 + m12 * o.m21, m11 * o.m12 + m12 * o.m22, m21 * o.m11 + m22 * o.m21,
				m21 * o.m12 + m22 * o.m22, dx * o.m11 + dy * o.m21 + o.dx, dx * o.m12 + dy * o.m22 + o.dy);
	}

	/** Scales before this transform. */
	public QTransform scale(double sx, double sy) {
		return fromScale(sx, sy).multiply(this);
	}

	/** Translates before this transform. */
	public QTransform translate(double tx, double ty) {
		return fromTranslate(tx, ty).multiply(this);
	}

	@Override
	public QTransform inverted() {
		return new QTransform(super.inverted());
	}

	public QPoint map(QPoint p) {
		QPointF f = map(new QPointF(p.x(), p.y()));
		return new QPoint((int) Math.round(f.x()), (int) Math.round(f.y()));
	}

	public QRectF mapRect(QRectF r) {
		QPolygonF poly = new QPolygonF();
		poly.add(map(r.topLeft()));
		poly.add(map(new QPointF(r.right(), r.top())));
		poly.add(map(r.bottomRight()));
		poly.add(map(new QPointF(r.left(), r.bottom())));
		return poly.boundingRect();
	}
}
