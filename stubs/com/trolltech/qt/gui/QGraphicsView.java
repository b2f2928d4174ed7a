/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QRectF;

/**
 * Shows a scene: keeps the view transform and the scene point at the centre of the viewport, and
 * maps between view and scene coordinates with them.
 */
public class QGraphicsView extends QAbstractScrollArea {
	private QGraphicsScene scene;
	private QRectF sceneRect;
	private QTransform transform = new QTransform();
	private QPointF center = new QPointF(0, 0);
	private QBrush backgroundBrush = new QBrush();

	public QGraphicsView() {
		this((QWidget) null);
	}

	public QGraphicsView(QWidget parent) {
		super(parent);
	}

	public QGraphicsScene scene() {
		return scene;
	}

	public void setScene(QGraphicsScene scene) {
		this.scene = scene;
	}

	public QRectF sceneRect() {
		if (sceneRect != null)
			return sceneRect;
		return scene == null ? new QRectF() : scene.itemsBoundingRect();
	}

	public void setSceneRect(double x, double y, double w, double h) {
		sceneRect = new QRectF(x, y, w, h);
	}

	public void setBackgroundBrush(QBrush brush) {
		backgroundBrush = brush;
	}

	public void setTransform(QTransform t, boolean combine) {
		transform = combine ? transform.multiply(t) : new QTransform(t);
	}

	/** Scales the view around its centre. */
	public void scale(double sx, double sy) {
		transform = transform.scale(sx, sy);
	}

	public void centerOn(QPointF p) {
		center = new QPointF(p.x(), p.y());
	}

	private QPointF viewCenter() {
		return new QPointF(width() / 2.0, height() / 2.0);
	}

	/** The scene point under a viewport point; null for null. */
	public QPointF mapToScene(QPoint p) {
		if (p == null)
			return null;
		return mapToScene(p.x(), p.y());
	}

	public QPointF mapToScene(int x, int y) {
		QPointF tc = transform.map(center);
		QPointF vc = viewCenter();
		return transform.inverted().map(new QPointF(x - vc.x() + tc.x(), y - vc.y() + tc.y()));
	}

	/** The corners of a viewport rectangle in the scene. */
	public QPolygonF mapToScene(QRect r) {
		QPolygonF poly = new QPolygonF();
		poly.add(mapToScene(r.left(), r.top()));
		poly.add(mapToScene(r.left() + r.width(), r.top()));
		poly.add(mapToScene(r.left() + r.width(), r.top() + r.height()));
		poly.add(mapToScene(r.left(), r.top() + r.height()));
		return poly;
	}

}
