/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QDate;

/** A month calendar with a selected date. */
public class QCalendarWidget extends QWidget {
	private QDate selected = QDate.currentDate();

	public QCalendarWidget() {
	}

	public QCalendarWidget(QWidget parent) {
		super(parent);
	}

	public QDate selectedDate() {
		return selected;
	}

	public void setSelectedDate(QDate date) {
		if (date != null && date.isValid())
			selected = date;
	}
}
