/*
 * Wraps a CitationRecord. Equality and hash are delegated to the record. toString and toStream
 * both produce the record as CSL JSON through JSONCSLWriter. Ordering and the query constant use
 * the record's own toString instead, which may differ from that JSON.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;

import org.pelretra.citeproclight.io.JSONCSLWriter;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryText;

public class LimsAttributeValueCitation implements LimsAttributeValue, Comparable<LimsAttributeValueCitation>, Serializable {
	/**
	 * This default record is always replaced by the constructor argument.
	 */
	private CitationRecord value = new CitationRecord();;

	public LimsAttributeValueCitation(CitationRecord rec) {
		value = rec;
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LimsAttributeValueCitation) {
			LimsAttributeValueCitation o = (LimsAttributeValueCitation) obj;
			return value.equals(o.value);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		try {
			StringWriter sw = new StringWriter();
			JSONCSLWriter.write(value).writeJSONString(sw);
			String s = sw.toString();
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public CitationRecord getValue() {
		return value;
	}

	public LimsAttributeType getType() {
		return LimsAttributeTypeCitation.getInstance();
	}

	/**
	 * Writes the same JSON text that toString returns, as a string through
	 * LabnoteUtil.writeString.
	 */
	public void toStream(DataOutputStream dos) throws IOException {
		StringWriter sw = new StringWriter();
		JSONCSLWriter.write(value).writeJSONString(sw);
		String s = sw.toString();
		LabnoteUtil.writeString(dos, s);
	}

	public LimsQuery toQueryConstant() {
		// Concatenating value uses CitationRecord.toString, not this class's JSON toString.
		return new LimsQueryText("" + value);
	}

	/**
	 * Orders by the record's text form, so two different records with the same text compare as 0.
	 */
	public int compareTo(LimsAttributeValueCitation o) {
		return value.toString().compareTo(o.value.toString());
	}

	public int equalTypeCompareto(LimsAttributeValue b) {
		return compareTo((LimsAttributeValueCitation) b);
	}
}
