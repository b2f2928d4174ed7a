/*
 * Wraps a BigDecimal. Its text form, stream form and query constant all come from that number, and
 * ordering is numeric through compareTo.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryDecimal;

public class LimsAttributeValueDecimal implements LimsAttributeValue, Comparable<LimsAttributeValueDecimal>, Serializable {
	private BigDecimal value;

	public LimsAttributeValueDecimal(BigDecimal text) {
		value = text;
	}

	/**
	 * A null value hashes to 0.
	 */
	@Override
	public int hashCode() {
		if (value == null) {
			return 0;
		} else {
			return value.hashCode();
		}
	}

	/**
	 * BigDecimal.equals also compares scale, so 1.5 and 1.50 are not equal here even though
	 * compareTo returns 0 for them.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LimsAttributeValueDecimal) {
			LimsAttributeValueDecimal o = (LimsAttributeValueDecimal) obj;
			return value.equals(o.value);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return value.toString();
	}

	public BigDecimal getValue() {
		return value;
	}

	public LimsAttributeType getType() {
		return LimsAttributeTypeDecimal.getInstance();
	}

	/**
	 * Stored as the number's text rather than as binary.
	 */
	public void toStream(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, value.toString());
	}

	public LimsQuery toQueryConstant() {
		return new LimsQueryDecimal(getValue());
	}

	public int compareTo(LimsAttributeValueDecimal o) {
		return value.compareTo(o.value);
	}

	public int equalTypeCompareto(LimsAttributeValue b) {
		return compareTo((LimsAttributeValueDecimal) b);
	}
}
