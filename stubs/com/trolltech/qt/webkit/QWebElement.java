/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.webkit;

/** An element of a web page; scripts run on it go to its frame. */
public class QWebElement {
	private final QWebFrame frame;

	QWebElement(QWebFrame frame) {
		this.frame = frame;
	}

	public QWebFrame webFrame() {
		return frame;
	}

	/** Runs a script in the frame (see QWebFrame.evaluateJavaScript). */
	public Object evaluateJavaScript(String script) {
		return frame.evaluateJavaScript(script);
	}

	public boolean isNull() {
		return frame == null;
	}
}
