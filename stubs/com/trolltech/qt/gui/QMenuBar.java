/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** The menu bar of a main window. */
public class QMenuBar extends QWidget {
	public QMenuBar() {
	}

	public QMenuBar(QWidget parent) {
		super(parent);
	}

	public QAction addMenu(QMenu menu) {
		menu.setParent(this);
		addAction(menu.menuAction());
		return menu.menuAction();
	}

	public QMenu addMenu(String title) {
		QMenu m = new QMenu(title, this);
		addMenu(m);
		return m;
	}
}
