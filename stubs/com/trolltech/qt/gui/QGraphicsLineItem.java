/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;

/** A line between two points, drawn with a pen. */
public class QGraphicsLineItem extends QGraphicsItem {
	private double x1, y1, x2, y2;
	private QPen pen = new QPen();

	public QGraphicsLineItem() {
	}

	public void setLine(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public QPen pen() {
		return pen;
	}

	public void setPen(QPen pen) {
		this.pen = new QPen(pen);
	}

	@Override
	public QRectF boundingRect() {
		double h = pen.widthF() / 2;
		return new QRectF(Math.min(x1, x2) - h, Math.min(y1, y2) - h, Math.abs(x2 - x1) + 2 * h, Math.abs(y2 - y1) + 2 * h);
	}
}
