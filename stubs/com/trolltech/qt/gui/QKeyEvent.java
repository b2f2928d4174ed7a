/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.Qt;

/** A key pressed or released. */
public class QKeyEvent extends QInputEvent {
	private final int key;
	private final String text;

	public QKeyEvent(QEvent.Type type, int key, Qt.KeyboardModifiers modifiers, String text) {
		super(type, modifiers);
		this.key = key;
		this.text = text == null ? "" : text;
	}

	public QKeyEvent(QEvent.Type type, int key, Qt.KeyboardModifiers modifiers) {
		this(type, key, modifiers, "");
	}

	public int key() {
		return key;
	}

	public String text() {
		return text;
	}

	/** Whether the key with its modifiers is the standard key, e.g. Ctrl+C for Copy. */
	public boolean matches(QKeySequence.StandardKey standardKey) {
		String[] parts = new QKeySequence(standardKey).toString().split("\\+");
		boolean ctrl = false;
		for (int i = 0; i < parts.length - 1; i++)
			if (parts[i].equals("Ctrl"))
				ctrl = true;
		if (ctrl != modifiers().isSet(Qt.KeyboardModifier.ControlModifier))
			return false;
		return new QKeySequence(key).equals(new QKeySequence(parts[parts.length - 1]));
	}
}
