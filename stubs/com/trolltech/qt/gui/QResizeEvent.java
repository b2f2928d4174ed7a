/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QSize;

/** A widget got a new size. */
public class QResizeEvent extends QEvent {
	private final QSize size, oldSize;

	public QResizeEvent(QSize size, QSize oldSize) {
		super(QEvent.Type.Resize);
		this.size = size;
		this.oldSize = oldSize;
	}
}
