/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

/** A date and time in local time; invalid when empty. */
public class QDateTime implements Comparable<QDateTime> {
	private QDate date;
	private QTime time;

	public QDateTime() {
		date = new QDate();
		time = new QTime();
	}

	public QDateTime(QDate date) {
		this(date, new QTime(0, 0));
	}

	public QDateTime(QDate date, QTime time) {
		this.date = date;
		this.time = time;
	}

	public boolean isValid() {
		return date.isValid() && time.isValid();
	}

	public QDate date() {
		return date;
	}

	public QTime time() {
		return time;
	}

	/** Milliseconds since 1970 UTC; 0 when invalid. */
	public long toMSecsSinceEpoch() {
		if (!isValid())
			return 0;
		return LocalDateTime.of(date.toLocalDate(), time.toLocalTime()).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	public void setMSecsSinceEpoch(long msecs) {
		LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(msecs), ZoneId.systemDefault());
		date = new QDate(t.toLocalDate());
		time = new QTime(t.toLocalTime());
	}

	public int compareTo(QDateTime o) {
		int c = date.compareTo(o.date);
		return c != 0 ? c : time.compareTo(o.time);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QDateTime && date.equals(((QDateTime) o).date) && time.equals(((QDateTime) o).time);
	}

	@Override
	public int hashCode() {
		return date.hashCode() * 31 + time.hashCode();
	}

	@Override
	public String toString() {
		// This stub joins the date's ISO form and the time's text with a space, where Qt's
		// toString() uses its text format with weekday and month names.
		return date + " " + time;
	}
}
