/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** A bar of actions and widgets. */
public class QToolBar extends QWidget {
	public QToolBar() {
	}

	public QToolBar(QWidget parent) {
		super(parent);
	}

	public QToolBar(String title) {
		setWindowTitle(title);
	}

	public QToolBar(String title, QWidget parent) {
		super(parent);
		setWindowTitle(title);
	}

	/** Adds a widget; the action returned stands for it. */
	public QAction addWidget(QWidget w) {
		w.setParent(this);
		QAction a = new QAction(this);
		addAction(a);
		return a;
	}
}
