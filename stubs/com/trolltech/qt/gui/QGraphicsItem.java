/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.HashMap;
import java.util.Map;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;

/** An item of a graphics scene: position, stacking value, transform, visibility. */
public abstract class QGraphicsItem {
	QGraphicsScene scene;
	private double x, y, z;
	private QTransform transform = new QTransform();
	private boolean visible = true;
	private String toolTip = "";
	private final Map<Integer, Object> data = new HashMap<Integer, Object>();

	public QGraphicsItem() {
	}

	/** The item's extent in its own coordinates. */
	public abstract QRectF boundingRect();

	/** The extent in scene coordinates: the transform, then the position. */
	public QRectF sceneBoundingRect() {
		return sceneTransform().mapRect(boundingRect());
	}

	public QTransform sceneTransform() {
		return transform.multiply(QTransform.fromTranslate(x, y));
	}

	public QGraphicsScene scene() {
		return scene;
	}

	public QPointF pos() {
		return new QPointF(x, y);
	}

	public void setPos(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void setPos(QPointF p) {
		setPos(p.x(), p.y());
	}

	public double zValue() {
		return z;
	}

	public void setZValue(double z) {
		this.z = z;
	}

	public QTransform transform() {
		return transform;
	}

	/** Sets the transform, or with combine applies it after the present one. */
	public void setTransform(QTransform t, boolean combine) {
		transform = combine ? transform.multiply(t) : new QTransform(t);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
