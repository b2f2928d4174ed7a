/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

/** Lines up widgets, layouts, stretches and spacing in one direction. */
public class QBoxLayout extends QLayout {
	public QBoxLayout() {
	}

	public QBoxLayout(QWidget parent) {
		super(parent);
	}

	public void addWidget(QWidget w, int stretch) {
		insertItemAt(-1, new QLayoutItem(w), stretch);
	}

	public void addWidget(QWidget w, int stretch, Qt.AlignmentFlag... alignment) {
		addWidget(w, stretch);
	}

	public void addLayout(QLayout l) {
		addLayout(l, 0);
	}

	public void addLayout(QLayout l, int stretch) {
		insertItemAt(-1, l, stretch);
	}

	public void addStretch() {
		addStretch(0);
	}

	public void addStretch(int stretch) {
		insertItemAt(-1, new QLayoutItem(null), Math.max(stretch, 1));
	}

	public void addSpacing(int size) {
		insertItemAt(-1, new QLayoutItem(null), 0);
	}
}
