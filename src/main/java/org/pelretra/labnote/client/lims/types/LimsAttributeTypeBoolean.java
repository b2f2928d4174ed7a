package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * True or false.
 */
public class LimsAttributeTypeBoolean extends LimsAttributeType {
	/**
	 * No initializer: LimsAttributeType's static block may create the instance before this class
	 * is initialized, and an initializer would then reset it.
	 */
	private static LimsAttributeTypeBoolean instance;

	private LimsAttributeTypeBoolean() {
	}

	public static synchronized LimsAttributeTypeBoolean getInstance() {
		if (instance == null)
			instance = new LimsAttributeTypeBoolean();
		return instance;
	}

	@Override
	public String getTypeName() {
		return "boolean";
	}

	@Override
	public LimsAttributeValue createValue() {
		return new LimsAttributeValueBoolean(false);
	}

	@Override
	public LimsAttributeValue instanceFromString(String text) {
		return new LimsAttributeValueBoolean(Boolean.parseBoolean(text));
	}

	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream dis) throws IOException {
		return new LimsAttributeValueBoolean(dis.readBoolean());
	}

	@Override
	public boolean isNumericType() {
		return false;
	}
}
