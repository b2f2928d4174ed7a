/*
 * Holds a name as forename and surname, both empty by default, parsed from either of two text
 * forms and rendered as initials, CSL-JSON and "Surname, Forename" text. An empty forename drops
 * "given" from the JSON and the comma part from the text.
 */
package org.pelretra.citeproclight.record;

import org.json.simple.JSONObject;

/**
 * A person's name, as CSL "given" and "family".
 */
public class CitationValueName extends CitationValue {

	public String forename = "";
	public String surname = "";

	public CitationValueName() {
	}

	public CitationValueName(String forename, String surname) {
		this.forename = forename;
		this.surname = surname;
	}

	/**
	 * Parses "Surname, Forename" or "Forename Surname".
	 */
	public static CitationValueName parse(String s) {
		// Trimming first keeps a trailing space from being taken as the split point and leaving an
		// empty surname.
		s = s.trim();
		int comma = s.indexOf(',');
		// The first comma splits: "Doe, Jane" gives forename "Jane" and surname "Doe".
		if (comma >= 0)
			return new CitationValueName(s.substring(comma + 1).trim(), s.substring(0, comma).trim());
		// The last space splits, so "Mary Ann Smith" gives forename "Mary Ann" and surname
		// "Smith"; a single word becomes the surname alone.
		int space = s.lastIndexOf(' ');
		if (space >= 0)
			return new CitationValueName(s.substring(0, space).trim(), s.substring(space + 1).trim());
		return new CitationValueName("", s);
	}

	/**
	 * Initials of the forenames, as "J. R."
	 */
	public String getInitials() {
		StringBuilder sb = new StringBuilder();
		// Splitting on spaces and dots makes "J.R." give "J. R."; empty parts, such as from a
		// leading space, are skipped.
		for (String part : forename.split("[\\s.]+"))
			if (!part.isEmpty()) {
				if (sb.length() > 0)
					sb.append(' ');
				sb.append(part.charAt(0)).append('.');
			}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object toJSON() {
		JSONObject o = new JSONObject();
		o.put("family", surname);
		if (!forename.isEmpty())
			o.put("given", forename);
		return o;
	}

	@Override
	public String toString() {
		return forename.isEmpty() ? surname : surname + ", " + forename;
	}
}
