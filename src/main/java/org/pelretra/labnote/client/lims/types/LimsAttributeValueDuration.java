/*
 * Wraps a long duration. Equality compares the long exactly, the stream form is an 8-byte long,
 * and the query constant is that long turned into a decimal.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;

import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryDecimal;

public class LimsAttributeValueDuration implements Comparable<LimsAttributeValueDuration>, LimsAttributeValue, Serializable {
	private long value;

	public LimsAttributeValueDuration(long v) {
		value = v;
	}

	@Override
	public int hashCode() {
		// Keeps only the low 32 bits, so values that differ by a multiple of 2^32 share a hash.
		return (int) value;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LimsAttributeValueDuration) {
			LimsAttributeValueDuration o = (LimsAttributeValueDuration) obj;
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
		return new LimsAttributeValueDuration(value);
	}

	public long getValue() {
		return value;
	}

	public LimsAttributeType getType() {
		return LimsAttributeTypeDuration.getInstance();
	}

	public void toStream(DataOutputStream dos) throws IOException {
		dos.writeLong(value);
	}

	public LimsQuery toQueryConstant() {
		// Durations become decimal query constants, the same kind that integers and decimals
		// produce.
		return new LimsQueryDecimal(new BigDecimal(getValue()));
	}

	public int equalTypeCompareto(LimsAttributeValue b) {
		return compareTo((LimsAttributeValueDuration) b);
	}

	/**
	 * Compares directly instead of subtracting, so extremes such as Long.MIN_VALUE against 1 still
	 * order correctly.
	 */
	public int compareTo(LimsAttributeValueDuration b) {
		if (value < b.value) {
			return -1;
		} else if (value > b.value) {
			return 1;
		} else {
			return 0;
		}
	}
}
