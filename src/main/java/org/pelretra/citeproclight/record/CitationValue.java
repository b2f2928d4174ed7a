package org.pelretra.citeproclight.record;

import java.io.Serializable;

/**
 * A value of a citation field. Values compare by content.
 */
public abstract class CitationValue implements Serializable {

	/**
	 * The value as CSL-JSON (a String, a JSONObject or a JSONArray).
	 */
	public abstract Object toJSON();

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && toJSON().equals(((CitationValue) obj).toJSON());
	}

	@Override
	public int hashCode() {
		return toJSON().hashCode();
	}
}
