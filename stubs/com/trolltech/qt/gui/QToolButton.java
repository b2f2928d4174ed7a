/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** A small button, usually showing an action or an icon. */
public class QToolButton extends QAbstractButton {
	private QAction defaultAction;
	private QMenu menu;

	public QToolButton() {
	}

	public QToolButton(QWidget parent) {
		super(parent);
	}

	public QMenu menu() {
		return menu;
	}

	public void setMenu(QMenu menu) {
		this.menu = menu;
	}
}
