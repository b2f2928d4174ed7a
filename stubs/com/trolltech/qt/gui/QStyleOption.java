/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QRect;

/** What a style needs to know to draw something: here only the rectangle. */
public class QStyleOption {
	private QRect rect = new QRect();

	public QStyleOption() {
	}

	/** Takes the widget's rectangle. */
	public void init(QWidget widget) {
		rect = widget.rect();
	}

	public QRect rect() {
		return rect;
	}

	public void setRect(QRect rect) {
		this.rect = rect;
	}
}
