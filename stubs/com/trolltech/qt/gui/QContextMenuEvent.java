/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPoint;

/** A request for a context menu at a position. */
public class QContextMenuEvent extends QEvent {
	private final QPoint pos;

	public QContextMenuEvent(QPoint pos) {
		super(QEvent.Type.ContextMenu);
		this.pos = pos;
	}

	public QPoint pos() {
		return pos;
	}
}
