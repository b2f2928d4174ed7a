package org.pelretra.citeproclight.record;

/**
 * A plain text field (title, volume, DOI...)
 */
public class CitationValueString extends CitationValue {

	public String value;

	public CitationValueString(String value) {
		this.value = value;
	}

	@Override
	public Object toJSON() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
