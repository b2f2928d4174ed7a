package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A length of time. Queries compare it as a number.
 */
public class LimsAttributeTypeDuration extends LimsAttributeType {
	/**
	 * No initializer: LimsAttributeType's static block may create the instance before this class
	 * is initialized, and an initializer would then reset it.
	 */
	private static LimsAttributeTypeDuration instance;

	private LimsAttributeTypeDuration() {
	}

	public static synchronized LimsAttributeTypeDuration getInstance() {
		if (instance == null)
			instance = new LimsAttributeTypeDuration();
		return instance;
	}

	@Override
	public String getTypeName() {
		return "duration";
	}

	@Override
	public LimsAttributeValue createValue() {
		return new LimsAttributeValueDuration(0);
	}

	@Override
	public LimsAttributeValue instanceFromString(String text) {
		return new LimsAttributeValueDuration(Long.parseLong(text));
	}

	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream dis) throws IOException {
		return new LimsAttributeValueDuration(dis.readLong());
	}

	@Override
	public boolean isNumericType() {
		return true;
	}
}
