package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;

/**
 * Free text.
 */
public class LimsAttributeTypeText extends LimsAttributeType {
	/**
	 * No initializer: LimsAttributeType's static block may create the instance before this class
	 * is initialized, and an initializer would then reset it.
	 */
	private static LimsAttributeTypeText instance;

	private LimsAttributeTypeText() {
	}

	public static synchronized LimsAttributeTypeText getInstance() {
		if (instance == null)
			instance = new LimsAttributeTypeText();
		return instance;
	}

	@Override
	public String getTypeName() {
		return "text";
	}

	@Override
	public LimsAttributeValue createValue() {
		return new LimsAttributeValueText("");
	}

	@Override
	public LimsAttributeValue instanceFromString(String text) {
		return new LimsAttributeValueText(text);
	}

	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream dis) throws IOException {
		return new LimsAttributeValueText(LabnoteUtil.readString(dis));
	}

	@Override
	public boolean isNumericType() {
		return false;
	}
}
