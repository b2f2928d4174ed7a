/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QMimeData;
import com.trolltech.qt.core.QObject;

/** The application's own clipboard: holds mime data (text among it). */
public class QClipboard extends QObject {
	private QMimeData data = new QMimeData();

	QClipboard() {
	}

	public String text() {
		return data.text();
	}

	public void setText(String text) {
		QMimeData d = new QMimeData();
		d.setText(text);
		setMimeData(d);
	}

	public QMimeData mimeData() {
		return data;
	}

	public void setMimeData(QMimeData data) {
		this.data = data == null ? new QMimeData() : data;
	}
}
