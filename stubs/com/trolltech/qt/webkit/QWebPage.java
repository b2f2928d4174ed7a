/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.webkit;

import com.trolltech.qt.core.QObject;

/** A web page: one main frame and its settings. */
public class QWebPage extends QObject {
	private final QWebFrame mainFrame = new QWebFrame();
	private final QWebSettings settings = new QWebSettings();

	public QWebPage() {
	}

	public QWebPage(QObject parent) {
		super(parent);
	}

	public QWebFrame mainFrame() {
		return mainFrame;
	}

	public QWebFrame currentFrame() {
		return mainFrame;
	}

	public QWebSettings settings() {
		return settings;
	}
}
