/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QRectF;

/** A graphics item outlined with a pen and filled with a brush. */
public abstract class QAbstractGraphicsShapeItem extends QGraphicsItem {
	private QPen pen = new QPen();
	private QBrush brush = new QBrush();

	public QPen pen() {
		return pen;
	}

	public void setPen(QPen pen) {
		this.pen = new QPen(pen);
	}

	public QBrush brush() {
		return brush;
	}

	public void setBrush(QBrush brush) {
		this.brush = brush;
	}

	/** The shape's rectangle grown by half the pen width. */
	QRectF outlined(QRectF r) {
		double h = pen.widthF() / 2;
		return r.normalized().adjusted(-h, -h, h, h);
	}
}
