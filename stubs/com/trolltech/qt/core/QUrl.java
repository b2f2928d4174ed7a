/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

import java.io.File;

/** A URL held as its text. */
public class QUrl {
	private final String url;

	public QUrl() {
		this("");
	}

	public QUrl(String url) {
		this.url = url == null ? "" : url;
	}

	public static QUrl fromLocalFile(String path) {
		return new QUrl(new File(path).toURI().toString());
	}

	public boolean isValid() {
		return !url.isEmpty();
	}

	public String scheme() {
		int i = url.indexOf(':');
		return i > 0 ? url.substring(0, i) : "";
	}

	/** The part after "scheme://" up to the path, query or fragment. */
	public String authority() {
		int i = url.indexOf("://");
		if (i < 0)
			return "";
		String rest = url.substring(i + 3);
		int end = rest.length();
		for (char c : new char[] { '/', '?', '#' }) {
			int j = rest.indexOf(c);
			if (j >= 0 && j < end)
				end = j;
		}
		return rest.substring(0, end);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QUrl && ((QUrl) o).url.equals(url);
	}

	@Override
	public int hashCode() {
		return url.hashCode();
	}

	@Override
	public String toString() {
		return url;
	}
}
