/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QDate;
import com.trolltech.qt.core.QDateTime;
import com.trolltech.qt.core.QTime;

/** Edits a date and time; a change of date emits dateChanged, any change dateTimeChanged. */
public class QDateTimeEdit extends QAbstractSpinBox {
	private QDate date = new QDate(2000, 1, 1);
	private QTime time = new QTime(0, 0);
	private boolean calendarPopup;

	public final Signal1<QDate> dateChanged = new Signal1<QDate>(this);
	public final Signal1<QDateTime> dateTimeChanged = new Signal1<QDateTime>(this);

	public QDateTimeEdit() {
	}

	public QDateTimeEdit(QWidget parent) {
		super(parent);
	}

	public QDateTimeEdit(QDate date) {
		setDate(date);
	}

	public QDateTimeEdit(QTime time) {
		setTime(time);
	}

	public QDateTimeEdit(QDateTime dateTime) {
		setDateTime(dateTime);
	}

	public QDate date() {
		return date;
	}

	public QTime time() {
		return time;
	}

	public QDateTime dateTime() {
		return new QDateTime(date, time);
	}

	public void setDate(QDate d) {
		if (d == null || !d.isValid() || d.equals(date))
			return;
		date = d;
		dateChanged.emit(d);
		dateTimeChanged.emit(dateTime());
	}

	public void setTime(QTime t) {
		if (t == null || !t.isValid() || t.equals(time))
			return;
		time = t;
		dateTimeChanged.emit(dateTime());
	}

	public void setDateTime(QDateTime dt) {
		if (dt == null || !dt.isValid())
			return;
		boolean dateMoves = !dt.date().equals(date);
		if (!dateMoves && dt.time().equals(time))
			return;
		date = dt.date();
		time = dt.time();
		if (dateMoves)
			dateChanged.emit(date);
		dateTimeChanged.emit(dateTime());
	}

	public void setCalendarPopup(boolean popup) {
		calendarPopup = popup;
	}

	@Override
	public String text() {
		// The text here is QDateTime.toString(), not the display format that Qt's editor shows.
		return dateTime().toString();
	}
}
