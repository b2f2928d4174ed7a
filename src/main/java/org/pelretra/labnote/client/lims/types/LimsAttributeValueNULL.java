/*
 * Represents an absent attribute value: every instance equals every other, hashes to 0 and
 * compares as 0. It writes no bytes to a stream, and getType and toQueryConstant return null, so
 * callers must handle null type and query results.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.lims.query.LimsQuery;

public class LimsAttributeValueNULL implements LimsAttributeValue,Comparable<LimsAttributeValueNULL>,Serializable {
	public LimsAttributeValueNULL()
	{
	}
	@Override
	public int hashCode() {
		return 0;
	}
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof LimsAttributeValueNULL)
			return true;
		else
			return false;
	}
	@Override
	public String toString() {
		return "NULL";
	}

	public LimsAttributeType getType() {
		return null;
	}
	public void toStream(DataOutputStream dos) throws IOException {
	}
	public LimsQuery toQueryConstant() {
		return null;
	}
	public int compareTo(LimsAttributeValueNULL o) {
		return 0;
	}
	public int equalTypeCompareto(LimsAttributeValue b) {
		return compareTo((LimsAttributeValueNULL)b);
	}
	
}
