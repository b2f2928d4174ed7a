/*
 * Wraps a boolean. Equality and hash depend only on the flag, the text form is true or false, and
 * the ordering puts false before true.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryText;

public class LimsAttributeValueBoolean implements LimsAttributeValue, Comparable<LimsAttributeValueBoolean>, Serializable {
	private boolean value = false;

	public LimsAttributeValueBoolean(boolean b) {
		value = b;
	}

	@Override
	public int hashCode() {
		return value ? 1 : 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LimsAttributeValueBoolean) {
			LimsAttributeValueBoolean o = (LimsAttributeValueBoolean) obj;
			if (value == o.value) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "" + value;
	}

	public boolean getValue() {
		return value;
	}

	public LimsAttributeType getType() {
		return LimsAttributeTypeBoolean.getInstance();
	}

	public void toStream(DataOutputStream dos) throws IOException {
		dos.writeBoolean(value);
	}

	/**
	 * The query constant is the text true or false, not a numeric or boolean constant.
	 */
	public LimsQuery toQueryConstant() {
		return new LimsQueryText("" + value);
	}

	public int compareTo(LimsAttributeValueBoolean o) {
		// Maps false to 0 and true to 1 before comparing, so false sorts before true.
		return Double.compare(value ? 1 : 0, o.value ? 1 : 0);
	}

	/**
	 * Throws ClassCastException if b is not a boolean value.
	 */
	public int equalTypeCompareto(LimsAttributeValue b) {
		return compareTo((LimsAttributeValueBoolean) b);
	}
}
