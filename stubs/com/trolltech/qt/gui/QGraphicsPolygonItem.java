/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;

/** A polygon. */
public class QGraphicsPolygonItem extends QAbstractGraphicsShapeItem {
	private QPolygonF polygon = new QPolygonF();

	public QGraphicsPolygonItem(QPolygonF polygon) {
		setPolygon(polygon);
	}

	public QPolygonF polygon() {
		QPolygonF p = new QPolygonF();
		p.addAll(polygon);
		return p;
	}

	public void setPolygon(QPolygonF polygon) {
		this.polygon = new QPolygonF();
		for (QPointF pt : polygon)
			this.polygon.add(new QPointF(pt.x(), pt.y()));
	}

	@Override
	public QRectF boundingRect() {
		return outlined(polygon.boundingRect());
	}
}
