/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

import java.time.DateTimeException;
import java.time.LocalTime;

/** A time of day; invalid times are null-like. */
public class QTime implements Comparable<QTime> {
	private final LocalTime time;

	public QTime() {
		time = null;
	}

	public QTime(int hour, int minute) {
		this(hour, minute, 0, 0);
	}

	public QTime(int hour, int minute, int second) {
		this(hour, minute, second, 0);
	}

	public QTime(int hour, int minute, int second, int msec) {
		LocalTime t;
		try {
			t = LocalTime.of(hour, minute, second, msec * 1000000);
		} catch (DateTimeException e) {
			t = null;
		}
		time = t;
	}

	QTime(LocalTime time) {
		this.time = time;
	}

	LocalTime toLocalTime() {
		return time;
	}

	public boolean isValid() {
		return time != null;
	}

	public int hour() {
		return time == null ? -1 : time.getHour();
	}

	public int minute() {
		return time == null ? -1 : time.getMinute();
	}

	public int second() {
		return time == null ? -1 : time.getSecond();
	}

	public int compareTo(QTime o) {
		if (time == null || o.time == null)
			return time == null ? (o.time == null ? 0 : -1) : 1;
		return time.compareTo(o.time);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QTime && java.util.Objects.equals(time, ((QTime) o).time);
	}

	@Override
	public int hashCode() {
		return time == null ? 0 : time.hashCode();
	}

	@Override
	public String toString() {
		// LocalTime prints QTime(9,30) as 09:30, while Qt's default text format gives 09:30:00; an
		// invalid time is an empty string in both.
		return time == null ? "" : time.toString();
	}
}
