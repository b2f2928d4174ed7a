/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QUrl;

/** Opening URLs with desktop programs: the stand-in starts none and keeps the URLs asked for. */
public class QDesktopServices {
	private static final List<QUrl> opened = new ArrayList<QUrl>();

	private QDesktopServices() {
	}

	public static synchronized boolean openUrl(QUrl url) {
		opened.add(url);
		return url.isValid();
	}

	/** The URLs asked for so far. */
	public static synchronized List<QUrl> openedUrls() {
		return new ArrayList<QUrl>(opened);
	}
}
