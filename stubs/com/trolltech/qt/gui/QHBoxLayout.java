/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** A box layout from left to right. */
public class QHBoxLayout extends QBoxLayout {
	public QHBoxLayout() {
	}

	public QHBoxLayout(QWidget parent) {
		super(parent);
	}
}
