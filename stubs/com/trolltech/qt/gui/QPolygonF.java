/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;

/** A list of points. */
public class QPolygonF extends ArrayList<QPointF> {
	private static final long serialVersionUID = 1L;

	public QPolygonF() {
	}

	public QPointF at(int i) {
		return get(i);
	}

	/** The smallest rectangle holding every point; an empty rectangle for no points. */
	public QRectF boundingRect() {
		if (isEmpty())
			return new QRectF();
		double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE;
		for (QPointF p : this) {
			x1 = Math.min(x1, p.x());
			y1 = Math.min(y1, p.y());
			x2 = Math.max(x2, p.x());
			y2 = Math.max(y2, p.y());
		}
		return new QRectF(x1, y1, x2 - x1, y2 - y1);
	}
}
