package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A point in time in milliseconds since 1970; a new value is the current time. Queries compare it as a number.
 */
public class LimsAttributeTypeTime extends LimsAttributeType {
	/**
	 * No initializer: LimsAttributeType's static block may create the instance before this class
	 * is initialized, and an initializer would then reset it.
	 */
	private static LimsAttributeTypeTime instance;

	private LimsAttributeTypeTime() {
	}

	public static synchronized LimsAttributeTypeTime getInstance() {
		if (instance == null)
			instance = new LimsAttributeTypeTime();
		return instance;
	}

	@Override
	public String getTypeName() {
		return "time";
	}

	@Override
	public LimsAttributeValue createValue() {
		return new LimsAttributeValueTime(System.currentTimeMillis());
	}

	@Override
	public LimsAttributeValue instanceFromString(String text) {
		return new LimsAttributeValueTime(Long.parseLong(text));
	}

	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream dis) throws IOException {
		return new LimsAttributeValueTime(dis.readLong());
	}

	@Override
	public boolean isNumericType() {
		return true;
	}
}
