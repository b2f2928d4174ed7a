/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

import java.time.DateTimeException;
import java.time.LocalDate;

/** A calendar date; invalid dates are null-like. */
public class QDate implements Comparable<QDate> {
	private final LocalDate date;

	public QDate() {
		date = null;
	}

	public QDate(int year, int month, int day) {
		LocalDate d;
		try {
			d = LocalDate.of(year, month, day);
		} catch (DateTimeException e) {
			d = null;
		}
		date = d;
	}

	QDate(LocalDate date) {
		this.date = date;
	}

	LocalDate toLocalDate() {
		return date;
	}

	public static QDate currentDate() {
		return new QDate(LocalDate.now());
	}

	public boolean isValid() {
		return date != null;
	}

	public int year() {
		return date == null ? 0 : date.getYear();
	}

	public int month() {
		return date == null ? 0 : date.getMonthValue();
	}

	public int day() {
		return date == null ? 0 : date.getDayOfMonth();
	}

	public int compareTo(QDate o) {
		if (date == null || o.date == null)
			return date == null ? (o.date == null ? 0 : -1) : 1;
		return date.compareTo(o.date);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QDate && java.util.Objects.equals(date, ((QDate) o).date);
	}

	@Override
	public int hashCode() {
		return date == null ? 0 : date.hashCode();
	}

	@Override
	public String toString() {
		// This stub gives the ISO year-month-day form, and "" when invalid, where Qt's toString()
		// uses its text format with weekday and month names.
		return date == null ? "" : date.toString();
	}
}
