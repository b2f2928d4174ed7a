/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

/** An integer size. */
public class QSize {
	private int w, h;

	public QSize() {
		this(-1, -1);
	}

	public QSize(int w, int h) {
		this.w = w;
		this.h = h;
	}

	public int width() {
		return w;
	}

	public int height() {
		return h;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QSize && ((QSize) o).w == w && ((QSize) o).h == h;
	}

	@Override
	public int hashCode() {
		return w * 31 + h;
	}

	@Override
	public String toString() {
		return "QSize(" + w + "," + h + ")";
	}
}
