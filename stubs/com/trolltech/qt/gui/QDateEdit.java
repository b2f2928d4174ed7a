/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QDate;

/** Edits a date. */
public class QDateEdit extends QDateTimeEdit {
	public QDateEdit() {
	}

	public QDateEdit(QWidget parent) {
		super(parent);
	}

	public QDateEdit(QDate date) {
		this();
		setDate(date);
	}

	@Override
	public String text() {
		return date().toString();
	}
}
