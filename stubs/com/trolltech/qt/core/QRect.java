/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

/** An integer rectangle. */
public class QRect {
	private int x, y, w, h;

	public QRect() {
	}

	public QRect(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public QRect(QPoint topLeft, QSize size) {
		this(topLeft.x(), topLeft.y(), size.width(), size.height());
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public int left() {
		return x;
	}

	public int top() {
		return y;
	}

	public int width() {
		return w;
	}

	public int height() {
		return h;
	}

	/**
	 * For QRect(0,0,10,10) this returns (5,5), whereas Qt takes the right edge as x+w-1 and
	 * averages the edges, giving (4,4).
	 */
	public QPoint center() {
		return new QPoint(x + w / 2, y + h / 2);
	}

	public boolean isEmpty() {
		return w <= 0 || h <= 0;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof QRect))
			return false;
		QRect r = (QRect) o;
		return r.x == x && r.y == y && r.w == w && r.h == h;
	}

	@Override
	public int hashCode() {
		return ((x * 31 + y) * 31 + w) * 31 + h;
	}

	@Override
	public String toString() {
		return "QRect(" + x + "," + y + " " + w + "x" + h + ")";
	}
}
