/*
 * Base class of attribute types plus a static registry keyed by type name. The static block
 * registers eight singleton types when the class is first used. typeFromString resolves a name and
 * throws on any unknown one. Types travel in streams and tuples by name, and values travel by
 * their text, which each type turns back into a value through instanceFromString.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.testing.LabstoryTestUtil;

public abstract class LimsAttributeType implements Serializable {

	/**
	 * Instance method, but it returns the same shared registry view as getAvailableTypes.
	 */
	public Collection<LimsAttributeType> getTypes() {
		return types.values();
	}

	/**
	 * Keyed by getTypeName, so registering another type under an existing name replaces the
	 * earlier one.
	 */
	private static HashMap<String, LimsAttributeType> types = new HashMap<String, LimsAttributeType>();

	public static void registerType(LimsAttributeType type) {
		types.put(type.getTypeName(), type);
	}

	public abstract LimsAttributeValue createValue();

	public abstract String getTypeName();

	public static LimsAttributeType typeFromString(String s) {
		LimsAttributeType t = types.get(s);
		if (t != null) {
			return t;
		}
		throw new RuntimeException("No type called " + s);
	}

	public abstract LimsAttributeValue instanceFromString(String text);

	public abstract LimsAttributeValue instanceFromStream(DataInputStream dis) throws IOException;

	public abstract boolean isNumericType();

	static {
		registerType(LimsAttributeTypeInteger.getInstance());
		registerType(LimsAttributeTypeText.getInstance());
		registerType(LimsAttributeTypeBoolean.getInstance());
		registerType(LimsAttributeTypeDecimal.getInstance());
		registerType(LimsAttributeTypeTime.getInstance());
		registerType(LimsAttributeTypeDuration.getInstance());
		registerType(LimsAttributeTypeMapcoord.getInstance());
		registerType(LimsAttributeTypeCitation.getInstance());
	}

	public static LimsAttributeType typeFromStream(DataInputStream is) throws IOException {
		// The name read back must be exactly one of the registered names, or typeFromString
		// throws.
		String s = LabnoteUtil.readStringN(is, 10);
		return typeFromString(s);
	}

	public void toStream(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, getTypeName());
	}

	public static Collection<LimsAttributeType> getAvailableTypes() {
		return types.values();
	}

	/**
	 * Used by tests: it copies the registry values into a list and picks one by a random index
	 * below the list size.
	 */
	public static LimsAttributeType randomInstance() {
		LinkedList<LimsAttributeType> list = new LinkedList<LimsAttributeType>(types.values());
		return list.get(LabstoryTestUtil.randomInt(list.size()));
	}

	/**
	 * Equality is by runtime class only, so any two instances of the same type subclass are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj != null && getClass().equals(obj.getClass());
	}

	/**
	 * The tuple holds the type name and the value's toString. fromTuple restores a value only
	 * where instanceFromString accepts that same text.
	 */
	public static TupleFormat toTuple(LimsAttributeValue val) {
		return new TupleFormat(val.getType().getTypeName(), val.toString());
	}

	public static LimsAttributeValue fromTuple(TupleFormat tfval) {
		LimsAttributeType valtype = LimsAttributeType.typeFromString(tfval.getString(0));
		return valtype.instanceFromString(tfval.getString(1));
	}
}
