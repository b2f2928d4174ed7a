/*
 * Wraps an int. Equality and hash use the int itself, the stream form is four bytes written by
 * writeInt, and the query constant is the int turned into a decimal.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;

import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryDecimal;

public class LimsAttributeValueInteger implements LimsAttributeValue, Comparable<LimsAttributeValueInteger>, Serializable {
	private int value;

	public LimsAttributeValueInteger(int v) {
		value = v;
	}

	@Override
	public int hashCode() {
		// The hash is the value itself, so equal values always hash alike.
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LimsAttributeValueInteger) {
			LimsAttributeValueInteger o = (LimsAttributeValueInteger) obj;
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

	public LimsAttributeValue copy() {
		return new LimsAttributeValueInteger(value);
	}

	public int getValue() {
		return value;
	}

	public LimsAttributeType getType() {
		return LimsAttributeTypeInteger.getInstance();
	}

	public void toStream(DataOutputStream dos) throws IOException {
		dos.writeInt(value);
	}

	public LimsQuery toQueryConstant() {
		// Integers become decimal query constants, so they share the form that decimal and
		// duration values produce.
		return new LimsQueryDecimal(new BigDecimal(getValue()));
	}

	/**
	 * Compares directly rather than subtracting, so extremes such as Integer.MIN_VALUE against 1
	 * order correctly without overflow.
	 */
	public int compareTo(LimsAttributeValueInteger o) {
		if (value < o.value) {
			return -1;
		} else if (value > o.value) {
			return 1;
		} else {
			return 0;
		}
	}

	public int equalTypeCompareto(LimsAttributeValue b) {
		// Throws ClassCastException if b is not an integer value.
		return compareTo((LimsAttributeValueInteger) b);
	}
}
