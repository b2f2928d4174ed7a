/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

/** A rectangle with real coordinates. */
public class QRectF {
	private double x, y, w, h;

	public QRectF() {
	}

	public QRectF(double x, double y, double w, double h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public QRectF(QPointF topLeft, QPointF bottomRight) {
		this(topLeft.x(), topLeft.y(), bottomRight.x() - topLeft.x(), bottomRight.y() - topLeft.y());
	}

	public QRectF(QPointF topLeft, QSizeF size) {
		this(topLeft.x(), topLeft.y(), size.width(), size.height());
	}

	public QRectF(QRect r) {
		this(r.x(), r.y(), r.width(), r.height());
	}

	public double x() {
		return x;
	}

	public double y() {
		return y;
	}

	public double left() {
		return x;
	}

	public double top() {
		return y;
	}

	public double right() {
		return x + w;
	}

	public double bottom() {
		return y + h;
	}

	public double width() {
		return w;
	}

	public double height() {
		return h;
	}

	public QPointF topLeft() {
		return new QPointF(x, y);
	}

	public QPointF bottomRight() {
		return new QPointF(x + w, y + h);
	}

	public QPointF center() {
		return new QPointF(x + w / 2, y + h / 2);
	}

	public boolean isEmpty() {
		return w <= 0 || h <= 0;
	}

	public boolean isNull() {
		return w == 0 && h == 0;
	}

	public boolean contains(QPointF p) {
		return p.x() >= x && p.x() <= x + w && p.y() >= y && p.y() <= y + h;
	}

	/**
	 * Edges are taken as stored here, so a negative width or height is not normalized first as Qt
	 * does.
	 */
	public boolean contains(QRectF r) {
		return r.x >= x && r.right() <= right() && r.y >= y && r.bottom() <= bottom();
	}

	/** The smallest rectangle holding both. */
	public QRectF united(QRectF r) {
		// Uses x and x+w as the edges even when a size is negative, whereas Qt normalizes each
		// rectangle before uniting.
		if (isNull())
			return r;
		if (r.isNull())
			return this;
		double l = Math.min(x, r.x), t = Math.min(y, r.y);
		return new QRectF(l, t, Math.max(right(), r.right()) - l, Math.max(bottom(), r.bottom()) - t);
	}

	public QRectF adjusted(double dx1, double dy1, double dx2, double dy2) {
		return new QRectF(x + dx1, y + dy1, w - dx1 + dx2, h - dy1 + dy2);
	}

	public QRectF normalized() {
		double nx = w < 0 ? x + w : x, ny = h < 0 ? y + h : y;
		return new QRectF(nx, ny, Math.abs(w), Math.abs(h));
	}

	@Override
	public String toString() {
		return "QRectF(" + x + "," + y + " " + w + "x" + h + ")";
	}
}
