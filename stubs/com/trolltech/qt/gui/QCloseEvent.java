/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;

/** Sent to a widget that is asked to close. */
public class QCloseEvent extends QEvent {
	public QCloseEvent() {
		super(QEvent.Type.Close);
	}
}
