/*
 * Wraps a string as an attribute value, using the string for equality, hashing, ordering, display
 * and the text query constant. Equality goes through LabnoteUtil.equalsNull, and the stream form
 * comes from LabnoteUtil.writeString.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryText;

public class LimsAttributeValueText implements LimsAttributeValue,Comparable<LimsAttributeValueText>,Serializable {
	private String value="";
	
	public LimsAttributeValueText(String t)
	{
		value=t;
	}
	@Override
	public int hashCode() {
		// A null value hashes to 0 instead of calling hashCode on null.
		if(value==null) return 0; else return value.hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof LimsAttributeValueText)
		{
			LimsAttributeValueText o=(LimsAttributeValueText)obj;
			return LabnoteUtil.equalsNull(value,o.value);
		} else
			return false;
	}
	@Override
	public String toString() {
		return value;
	}
	public String getValue()
	{
		return value;
	}
	
	@Override
	public LimsAttributeType getType() {
		return LimsAttributeTypeText.getInstance();
	}
	@Override
	public void toStream(DataOutputStream dos) throws IOException {
		// The byte layout is whatever LabnoteUtil.writeString produces, so readers must use its
		// matching reader.
		LabnoteUtil.writeString(dos, value);
	}
	public LimsQuery toQueryConstant() {
		return new LimsQueryText(getValue());
	}
	@Override
	public int compareTo(LimsAttributeValueText o) {
		// Orders by UTF-16 code units, so "B" sorts before "a" because uppercase letters have
		// lower codes.
		return value.compareTo(o.value);
	}
	@Override
	public int equalTypeCompareto(LimsAttributeValue b) {
		// The cast requires b to be text as well.
		return compareTo((LimsAttributeValueText)b);
	}
}
