/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** One entry of a layout holding a widget, or empty space when the widget is null. */
public class QLayoutItem implements QLayoutItemInterface {
	private final QWidget widget;

	QLayoutItem(QWidget widget) {
		this.widget = widget;
	}

	public QWidget widget() {
		return widget;
	}

	public QLayout layout() {
		return null;
	}

	public boolean isEmpty() {
		return widget == null;
	}
}
