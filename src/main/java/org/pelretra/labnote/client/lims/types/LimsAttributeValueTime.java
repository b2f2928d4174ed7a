/*
 * Holds a time as one long and does no unit conversion, so the unit is whatever callers pass in.
 * Equality, hashing and ordering all use that long, the stream form is its 8 bytes, and the query
 * constant is the same number as a decimal.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;

import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryDecimal;

public class LimsAttributeValueTime implements Comparable<LimsAttributeValueTime>,LimsAttributeValue,Serializable {
	private long value;
	
	public LimsAttributeValueTime(long v)
	{
		value=v;
	}
	@Override
	public int hashCode() {
		// Keeps only the low 32 bits, so 0 and 4294967296 share hash 0.
		return (int)value;
	}
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof LimsAttributeValueTime)
		{
			LimsAttributeValueTime o=(LimsAttributeValueTime)obj;
			if(value==o.value)
				return true;
			else
				return false;
		} else
			return false;
	}

	@Override
	public String toString() {
		return ""+value;
	}

	public LimsAttributeValue copy() {
		return new LimsAttributeValueTime(value);
	}
	
	public long getValue()
	{
		return value;
	}

	public LimsAttributeType getType() {
		return LimsAttributeTypeTime.getInstance();
	}
	
	public void toStream(DataOutputStream dos) throws IOException {
		dos.writeLong(value);
	}

	public LimsQuery toQueryConstant() {
		// Produces a numeric query constant, not text as the coordinate value does.
		return new LimsQueryDecimal(new BigDecimal(getValue()));
	}
	
	public int compareTo(LimsAttributeValueTime o) {
		// Comparing directly avoids the overflow that subtracting two far-apart longs could cause.
		if(this.value<o.value) return -1;
		if(this.value>o.value) return 1;
		return 0;
	}
	@Override
	public int equalTypeCompareto(LimsAttributeValue b) {
		return compareTo((LimsAttributeValueTime)b);
	}
}
