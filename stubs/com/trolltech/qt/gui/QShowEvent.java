/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;

/** Sent to a widget when it is shown. */
public class QShowEvent extends QEvent {
	public QShowEvent() {
		super(QEvent.Type.Show);
	}
}
