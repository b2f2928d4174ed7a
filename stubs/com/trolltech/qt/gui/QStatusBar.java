/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** Holds widgets at the bottom of a main window. */
public class QStatusBar extends QWidget {
	public QStatusBar() {
	}

	public QStatusBar(QWidget parent) {
		super(parent);
	}

	public void addPermanentWidget(QWidget w) {
		w.setParent(this);
	}

	public void addPermanentWidget(QWidget w, int stretch) {
		addPermanentWidget(w);
	}
}
