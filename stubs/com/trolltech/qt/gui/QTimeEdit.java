/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QTime;

/** Edits a time of day. */
public class QTimeEdit extends QDateTimeEdit {
	public QTimeEdit() {
	}

	public QTimeEdit(QWidget parent) {
		super(parent);
	}

	public QTimeEdit(QTime time) {
		this();
		setTime(time);
	}

	@Override
	public String text() {
		return time().toString();
	}
}
