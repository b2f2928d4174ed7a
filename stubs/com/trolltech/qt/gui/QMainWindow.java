/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

/** A main window with a central widget, menu bar, tool bars and status bar. */
public class QMainWindow extends QWidget {
	private QWidget centralWidget;
	private QMenuBar menuBar;
	private QStatusBar statusBar;
	private final List<QToolBar> toolBars = new ArrayList<QToolBar>();

	public QMainWindow() {
	}

	public QMainWindow(QWidget parent) {
		super(parent);
	}

	public void setCentralWidget(QWidget w) {
		if (centralWidget != null && centralWidget != w)
			centralWidget.dispose();
		centralWidget = w;
		if (w != null)
			w.setParent(this);
	}

	/** The menu bar, made when first asked for. */
	public QMenuBar menuBar() {
		if (menuBar == null)
			setMenuBar(new QMenuBar());
		return menuBar;
	}

	public void setMenuBar(QMenuBar bar) {
		menuBar = bar;
		if (bar != null)
			bar.setParent(this);
	}

	/** The status bar, made when first asked for. */
	public QStatusBar statusBar() {
		if (statusBar == null)
			setStatusBar(new QStatusBar());
		return statusBar;
	}

	public void setStatusBar(QStatusBar bar) {
		statusBar = bar;
		if (bar != null)
			bar.setParent(this);
	}

	public void addToolBar(QToolBar bar) {
		bar.setParent(this);
		toolBars.add(bar);
	}

	public QToolBar addToolBar(String title) {
		QToolBar bar = new QToolBar(title);
		addToolBar(bar);
		return bar;
	}
}
