/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.webkit;

import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.gui.QWidget;

/** A widget showing a web page; keeps its HTML and draws nothing. */
public class QWebView extends QWidget {
	private final QWebPage page = new QWebPage(this);

	public final Signal0 loadStarted = new Signal0(this);
	public final Signal1<Boolean> loadFinished = new Signal1<Boolean>(this);

	public QWebView() {
		this(null);
	}

	public QWebView(QWidget parent) {
		super(parent);
	}

	public QWebPage page() {
		return page;
	}

	public QWebSettings settings() {
		return page.settings();
	}

	/** Sets the page's HTML; loading finishes at once. */
	public void setHtml(String html) {
		loadStarted.emit();
		page.mainFrame().setHtml(html);
		loadFinished.emit(true);
	}

	public void setHtml(String html, QUrl baseUrl) {
		loadStarted.emit();
		page.mainFrame().setHtml(html, baseUrl);
		loadFinished.emit(true);
	}

	public QUrl url() {
		return page.mainFrame().url();
	}
}
