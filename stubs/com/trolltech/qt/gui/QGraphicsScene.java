/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QRectF;

/** Holds graphics items. */
public class QGraphicsScene extends QObject {
	private final List<QGraphicsItem> items = new ArrayList<QGraphicsItem>();
	private QRectF sceneRect;
	private QBrush backgroundBrush = new QBrush();

	public QGraphicsScene() {
	}

	/** Adds the item, taking it from the scene it was in. */
	public void addItem(QGraphicsItem item) {
		if (item.scene != null)
			item.scene.removeItem(item);
		item.scene = this;
		items.add(item);
	}

	public void removeItem(QGraphicsItem item) {
		if (items.remove(item))
			item.scene = null;
	}

	/** The items, topmost (highest z, then last added) first. */
	public List<QGraphicsItem> items() {
		List<QGraphicsItem> out = new ArrayList<QGraphicsItem>(items);
		Collections.reverse(out);
		out.sort((a, b) -> Double.compare(b.zValue(), a.zValue()));
		return out;
	}

	public void clear() {
		for (QGraphicsItem i : items)
			i.scene = null;
		items.clear();
	}

	/** The union of the visible items' scene rectangles; an empty rectangle without items. */
	public QRectF itemsBoundingRect() {
		QRectF r = null;
		for (QGraphicsItem i : items)
			if (i.isVisible())
				r = r == null ? i.sceneBoundingRect() : r.united(i.sceneBoundingRect());
		return r == null ? new QRectF() : r;
	}

	/** Renders the source part of the scene into the target: nothing is drawn. */
	public void render(QPainter painter, QRectF target, QRectF source) {
	}

}
