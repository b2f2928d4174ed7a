/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** An icon made from a pixmap or a file name. */
public class QIcon {
	private final QPixmap pixmap;
	private final String fileName;

	public QIcon() {
		this((QPixmap) null);
	}

	public QIcon(QPixmap pixmap) {
		this.pixmap = pixmap;
		this.fileName = null;
	}

	public QIcon(String fileName) {
		this.pixmap = null;
		this.fileName = fileName;
	}

	public boolean isNull() {
		return pixmap == null && fileName == null;
	}

	public QPixmap pixmap() {
		return pixmap;
	}

	public String fileName() {
		return fileName;
	}
}
