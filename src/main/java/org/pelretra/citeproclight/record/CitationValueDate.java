/*
 * Holds a date whose month or day may be 0 for unknown, and gives it as CSL date-parts and as
 * text. Both forms stop at the first unknown part, so (2001, 3, 0) becomes [[2001, 3]] and
 * "2001-03", and a day is dropped when the month is 0.
 */
package org.pelretra.citeproclight.record;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * A date as CSL date-parts: year, and optionally month and day (0 when not known).
 */
public class CitationValueDate extends CitationValue {

	public int year, month, day;

	public CitationValueDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * The local calendar day of a time in milliseconds since 1970
	 */
	public CitationValueDate(long millis) {
		// Uses the JVM's default time zone, so the same instant can give different days on
		// differently set machines.
		LocalDate d = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
		year = d.getYear();
		month = d.getMonthValue();
		day = d.getDayOfMonth();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object toJSON() {
		JSONArray parts = new JSONArray();
		// Parts are stored as long, the type json-simple gives integers it parses.
		parts.add((long) year);
		if (month != 0) {
			parts.add((long) month);
			if (day != 0)
				parts.add((long) day);
		}
		JSONArray outer = new JSONArray();
		outer.add(parts);
		JSONObject o = new JSONObject();
		o.put("date-parts", outer);
		return o;
	}

	@Override
	public String toString() {
		String s = "" + year;
		if (month != 0)
			s += String.format("-%02d", month);
		if (month != 0 && day != 0)
			s += String.format("-%02d", day);
		return s;
	}
}
