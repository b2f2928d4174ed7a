/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

/** A point with real coordinates. */
public class QPointF {
	private double x, y;

	public QPointF() {
	}

	public QPointF(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public QPointF(QPoint p) {
		this(p.x(), p.y());
	}

	public double x() {
		return x;
	}

	public double y() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public QPointF add(QPointF p) {
		return new QPointF(x + p.x, y + p.y);
	}

	public QPointF subtract(QPointF p) {
		return new QPointF(x - p.x, y - p.y);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QPointF && ((QPointF) o).x == x && ((QPointF) o).y == y;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	@Override
	public String toString() {
		return "QPointF(" + x + "," + y + ")";
	}
}
