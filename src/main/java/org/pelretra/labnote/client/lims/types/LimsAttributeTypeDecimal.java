package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;

import org.pelretra.labnote.client.LabnoteUtil;

/**
 * Decimal numbers of any precision, kept as their text.
 */
public class LimsAttributeTypeDecimal extends LimsAttributeType {
	/**
	 * No initializer: LimsAttributeType's static block may create the instance before this class
	 * is initialized, and an initializer would then reset it.
	 */
	private static LimsAttributeTypeDecimal instance;

	private LimsAttributeTypeDecimal() {
	}

	public static synchronized LimsAttributeTypeDecimal getInstance() {
		if (instance == null)
			instance = new LimsAttributeTypeDecimal();
		return instance;
	}

	@Override
	public String getTypeName() {
		return "decimal";
	}

	@Override
	public LimsAttributeValue createValue() {
		return new LimsAttributeValueDecimal(BigDecimal.ZERO);
	}

	@Override
	public LimsAttributeValue instanceFromString(String text) {
		return new LimsAttributeValueDecimal(new BigDecimal(text));
	}

	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream dis) throws IOException {
		return new LimsAttributeValueDecimal(new BigDecimal(LabnoteUtil.readString(dis)));
	}

	@Override
	public boolean isNumericType() {
		return true;
	}
}
