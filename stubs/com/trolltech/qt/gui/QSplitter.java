/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.Qt;

/** Widgets side by side with movable dividers. */
public class QSplitter extends QFrame {
	private final List<QWidget> widgets = new ArrayList<QWidget>();
	private Qt.Orientation orientation = Qt.Orientation.Horizontal;

	public QSplitter() {
	}

	public QSplitter(QWidget parent) {
		super(parent);
	}

	public QSplitter(Qt.Orientation orientation) {
		this.orientation = orientation;
	}

	public QSplitter(Qt.Orientation orientation, QWidget parent) {
		super(parent);
		this.orientation = orientation;
	}

	public void addWidget(QWidget w) {
		insertWidget(widgets.size(), w);
	}

	public void insertWidget(int index, QWidget w) {
		widgets.remove(w);
		widgets.add(Math.max(0, Math.min(index, widgets.size())), w);
		w.setParent(this);
	}

	public void setOrientation(Qt.Orientation orientation) {
		this.orientation = orientation;
	}

	public void setStretchFactor(int index, int stretch) {
	}
}
