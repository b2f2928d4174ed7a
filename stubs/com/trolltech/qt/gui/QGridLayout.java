/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

/** Places widgets and layouts in cells of a grid (kept in the order added). */
public class QGridLayout extends QLayout {
	private int rowCount;

	public QGridLayout() {
	}

	public void addWidget(QWidget w, int row, int column) {
		insertItemAt(-1, new QLayoutItem(w), 0);
		rowCount = Math.max(rowCount, row + 1);
	}

	public void addWidget(QWidget w, int row, int column, Qt.AlignmentFlag... alignment) {
		addWidget(w, row, column);
	}

	public void addLayout(QLayout l, int row, int column) {
		insertItemAt(-1, l, 0);
		rowCount = Math.max(rowCount, row + 1);
	}

	/** Rows in use: one more than the highest row filled. */
	public int rowCount() {
		return rowCount;
	}
}
