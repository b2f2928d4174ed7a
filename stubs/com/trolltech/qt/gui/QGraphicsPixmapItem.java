/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QRectF;

/** A pixmap placed with its top left corner at the item's origin. */
public class QGraphicsPixmapItem extends QGraphicsItem {
	private QPixmap pixmap = new QPixmap();

	public QGraphicsPixmapItem(QPixmap pixmap) {
		setPixmap(pixmap);
	}

	public QPixmap pixmap() {
		return pixmap;
	}

	public void setPixmap(QPixmap pixmap) {
		this.pixmap = pixmap == null ? new QPixmap() : pixmap;
	}

	@Override
	public QRectF boundingRect() {
		return new QRectF(0, 0, pixmap.width(), pixmap.height());
	}
}
