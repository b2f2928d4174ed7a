/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;

/** A turn of the mouse wheel. */
public class QWheelEvent extends QInputEvent {
	private final QPoint pos;
	private final int delta;

	public QWheelEvent(QPoint pos, int delta, Qt.KeyboardModifiers modifiers) {
		super(QEvent.Type.Wheel, modifiers);
		this.pos = pos;
		this.delta = delta;
	}

	public QPoint pos() {
		return pos;
	}

	public int delta() {
		return delta;
	}
}
