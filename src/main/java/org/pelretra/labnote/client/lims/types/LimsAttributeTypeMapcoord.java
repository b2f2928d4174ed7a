package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * A latitude and longitude. The text form is "(lat,long)" in degrees.
 */
public class LimsAttributeTypeMapcoord extends LimsAttributeType {
	/**
	 * No initializer: LimsAttributeType's static block may create the instance before this class
	 * is initialized, and an initializer would then reset it.
	 */
	private static LimsAttributeTypeMapcoord instance;

	private LimsAttributeTypeMapcoord() {
	}

	public static synchronized LimsAttributeTypeMapcoord getInstance() {
		if (instance == null)
			instance = new LimsAttributeTypeMapcoord();
		return instance;
	}

	@Override
	public String getTypeName() {
		return "mapcoord";
	}

	@Override
	public LimsAttributeValue createValue() {
		return new LimsAttributeValueMapcoord(0, 0);
	}

	/**
	 * Reads the form toString writes, e.g. "(59.5,17.25)"; the brackets may be left out.
	 */
	@Override
	public LimsAttributeValue instanceFromString(String text) {
		String s = text.trim();
		if (s.startsWith("(") && s.endsWith(")"))
			s = s.substring(1, s.length() - 1);
		int comma = s.indexOf(',');
		if (comma == -1)
			throw new NumberFormatException("Not a map coordinate: " + text);
		return new LimsAttributeValueMapcoord(new BigDecimal(s.substring(0, comma).trim()),
				new BigDecimal(s.substring(comma + 1).trim()));
	}

	/**
	 * Latitude, then longitude, as LimsAttributeValueMapcoord.toStream writes them.
	 */
	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream dis) throws IOException {
		long lat = dis.readLong();
		long lng = dis.readLong();
		return new LimsAttributeValueMapcoord(lat, lng);
	}

	@Override
	public boolean isNumericType() {
		return false;
	}
}
