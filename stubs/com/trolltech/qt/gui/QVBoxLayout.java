/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** A box layout from top to bottom. */
public class QVBoxLayout extends QBoxLayout {
	public QVBoxLayout() {
	}

	public QVBoxLayout(QWidget parent) {
		super(parent);
	}
}
