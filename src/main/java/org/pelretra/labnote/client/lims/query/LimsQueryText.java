package org.pelretra.labnote.client.lims.query;

import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;

/**
 * Query construct for representing text type values (primitives)
 */
public class LimsQueryText extends LimsQuery {
	private String value;

	/**
	 * Holds the value without surrounding quotes; the parser strips them before calling.
	 */
	public LimsQueryText(String s) {
		this.value = s;
	}

	@Override
	public String prettyPrint() {
		// Double quotes, as LimsQueryParser reads text literals.
		return "\"" + value + "\"";
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	@Override
	public LimsAttributeType getType(LimsQueryEnvironment src) throws TypeCheckException {
		return LimsAttributeTypeText.getInstance();
	}

	@Override
	public String toSQL(LimsQueryEnvironment src) {
		// Double single quotes so the literal cannot break out of the SQL string
		return "'" + (value == null ? null : value.replace("'", "''")) + "'";
	}
}
