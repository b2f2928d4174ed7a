/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;

/** A mouse press, release, double click or move. */
public class QMouseEvent extends QInputEvent {
	private final QPoint pos;
	private final Qt.MouseButton button;

	public QMouseEvent(QEvent.Type type, QPoint pos, Qt.MouseButton button, Qt.KeyboardModifiers modifiers) {
		super(type, modifiers);
		this.pos = pos;
		this.button = button;
	}

	public QPoint pos() {
		return pos;
	}

	public QPoint globalPos() {
		return pos;
	}

	public Qt.MouseButton button() {
		return button;
	}
}
