/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

/** An integer point. */
public class QPoint {
	private int x, y;

	public QPoint() {
	}

	public QPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public boolean isNull() {
		return x == 0 && y == 0;
	}

	public QPoint add(QPoint p) {
		return new QPoint(x + p.x, y + p.y);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QPoint && ((QPoint) o).x == x && ((QPoint) o).y == y;
	}

	@Override
	public int hashCode() {
		return x * 31 + y;
	}

	@Override
	public String toString() {
		return "QPoint(" + x + "," + y + ")";
	}
}
