/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

/** A frame with a viewport and scroll bar policies. */
public class QAbstractScrollArea extends QFrame {
	private Qt.ScrollBarPolicy vertical = Qt.ScrollBarPolicy.ScrollBarAsNeeded;
	private Qt.ScrollBarPolicy horizontal = Qt.ScrollBarPolicy.ScrollBarAsNeeded;
	private final QWidget viewport = new QWidget(this);

	public QAbstractScrollArea() {
	}

	public QAbstractScrollArea(QWidget parent) {
		super(parent);
	}

	public QWidget viewport() {
		return viewport;
	}

	public void setVerticalScrollBarPolicy(Qt.ScrollBarPolicy policy) {
		vertical = policy;
	}

	public void setHorizontalScrollBarPolicy(Qt.ScrollBarPolicy policy) {
		horizontal = policy;
	}
}
