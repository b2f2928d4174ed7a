package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 32-bit integers.
 */
public class LimsAttributeTypeInteger extends LimsAttributeType {
	/**
	 * No initializer: LimsAttributeType's static block may create the instance before this class
	 * is initialized, and an initializer would then reset it.
	 */
	private static LimsAttributeTypeInteger instance;

	private LimsAttributeTypeInteger() {
	}

	public static synchronized LimsAttributeTypeInteger getInstance() {
		if (instance == null)
			instance = new LimsAttributeTypeInteger();
		return instance;
	}

	@Override
	public String getTypeName() {
		return "integer";
	}

	@Override
	public LimsAttributeValue createValue() {
		return new LimsAttributeValueInteger(0);
	}

	@Override
	public LimsAttributeValue instanceFromString(String text) {
		return new LimsAttributeValueInteger(Integer.parseInt(text));
	}

	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream dis) throws IOException {
		return new LimsAttributeValueInteger(dis.readInt());
	}

	@Override
	public boolean isNumericType() {
		return true;
	}
}
