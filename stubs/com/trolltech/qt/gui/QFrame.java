/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QRect;

/** A widget with a frame. */
public class QFrame extends QWidget {
	public QFrame() {
	}

	public QFrame(QWidget parent) {
		super(parent);
	}

	/** No frame is drawn: 0. */
	public int frameWidth() {
		return 0;
	}

	public QRect frameRect() {
		return rect();
	}

	/** The rectangle inside the frame (no frame is drawn). */
	public QRect contentsRect() {
		return rect();
	}
}
