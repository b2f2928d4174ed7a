/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

/** A size with real dimensions. */
public class QSizeF {
	private double w, h;

	public QSizeF() {
		this(-1, -1);
	}

	public QSizeF(double w, double h) {
		this.w = w;
		this.h = h;
	}

	public double width() {
		return w;
	}

	public double height() {
		return h;
	}

	public QSize toSize() {
		return new QSize((int) Math.round(w), (int) Math.round(h));
	}
}
