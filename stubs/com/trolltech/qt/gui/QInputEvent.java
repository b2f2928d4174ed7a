/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.Qt;

/** An event with keyboard modifiers. */
public class QInputEvent extends QEvent {
	private final Qt.KeyboardModifiers modifiers;

	public QInputEvent(QEvent.Type type, Qt.KeyboardModifiers modifiers) {
		super(type);
		this.modifiers = modifiers == null ? new Qt.KeyboardModifiers() : modifiers;
	}

	public Qt.KeyboardModifiers modifiers() {
		return modifiers;
	}
}
