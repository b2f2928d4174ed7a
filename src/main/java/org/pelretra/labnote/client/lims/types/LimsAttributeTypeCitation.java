package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.pelretra.citeproclight.io.JSONCSLReader;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.labnote.client.LabnoteUtil;

/**
 * A literature reference. Text and stream forms are CSL-JSON.
 */
public class LimsAttributeTypeCitation extends LimsAttributeType {
	/**
	 * No initializer: LimsAttributeType's static block may create the instance before this class
	 * is initialized, and an initializer would then reset it.
	 */
	private static LimsAttributeTypeCitation instance;

	private LimsAttributeTypeCitation() {
	}

	public static synchronized LimsAttributeTypeCitation getInstance() {
		if (instance == null)
			instance = new LimsAttributeTypeCitation();
		return instance;
	}

	@Override
	public String getTypeName() {
		return "citation";
	}

	@Override
	public LimsAttributeValue createValue() {
		return new LimsAttributeValueCitation(new CitationRecord());
	}

	/**
	 * Malformed JSON is rethrown unchecked, as the other types do with malformed text.
	 */
	@Override
	public LimsAttributeValue instanceFromString(String text) {
		try {
			return new LimsAttributeValueCitation(JSONCSLReader.read(new StringReader(text)));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream dis) throws IOException {
		return new LimsAttributeValueCitation(JSONCSLReader.read(new StringReader(LabnoteUtil.readString(dis))));
	}

	@Override
	public boolean isNumericType() {
		return false;
	}
}
