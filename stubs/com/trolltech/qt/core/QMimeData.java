/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Data by mime type; text is "text/plain". */
public class QMimeData extends QObject {
	private final Map<String, QByteArray> data = new LinkedHashMap<String, QByteArray>();
	private String text;
	private String html;

	public QMimeData() {
	}

	public String text() {
		return text == null ? "" : text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean hasText() {
		return text != null;
	}

	public String html() {
		return html == null ? "" : html;
	}

	public boolean hasHtml() {
		return html != null;
	}

	/** The mime types held. */
	public List<String> formats() {
		List<String> f = new ArrayList<String>(data.keySet());
		if (hasText())
			f.add("text/plain");
		if (hasHtml())
			f.add("text/html");
		return f;
	}

	public void setData(String mimeType, QByteArray bytes) {
		data.put(mimeType, bytes);
	}

	public QByteArray data(String mimeType) {
		QByteArray b = data.get(mimeType);
		return b == null ? new QByteArray() : b;
	}
}
