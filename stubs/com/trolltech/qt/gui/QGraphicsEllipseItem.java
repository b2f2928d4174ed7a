/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QRectF;

/** An ellipse given by its rectangle. */
public class QGraphicsEllipseItem extends QAbstractGraphicsShapeItem {
	private QRectF rect = new QRectF();

	public QGraphicsEllipseItem() {
	}

	public QRectF rect() {
		return rect;
	}

	public void setRect(QRectF rect) {
		this.rect = new QRectF(rect.x(), rect.y(), rect.width(), rect.height());
	}

	public void setRect(double x, double y, double w, double h) {
		rect = new QRectF(x, y, w, h);
	}

	@Override
	public QRectF boundingRect() {
		return outlined(rect);
	}
}
