/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QRect;

/** Asks a widget to paint a region. */
public class QPaintEvent extends QEvent {
	private final QRect rect;

	public QPaintEvent(QRect rect) {
		super(QEvent.Type.Paint);
		this.rect = rect;
	}
}
