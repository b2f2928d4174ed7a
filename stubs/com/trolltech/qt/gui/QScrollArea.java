/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** Holds one widget that may be larger than the area. */
public class QScrollArea extends QAbstractScrollArea {
	private QWidget widget;
	private boolean widgetResizable;

	public QScrollArea() {
	}

	public QScrollArea(QWidget parent) {
		super(parent);
	}

	public void setWidget(QWidget w) {
		if (widget != null && widget != w)
			widget.dispose();
		widget = w;
		if (w != null)
			w.setParent(viewport());
	}

	public void setWidgetResizable(boolean resizable) {
		widgetResizable = resizable;
	}

	public void ensureVisible(int x, int y) {
	}

	public void ensureVisible(int x, int y, int xmargin, int ymargin) {
	}
}
