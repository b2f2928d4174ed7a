/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;

/** Focus gained or lost. */
public class QFocusEvent extends QEvent {
	public QFocusEvent(QEvent.Type type) {
		super(type);
	}
}
