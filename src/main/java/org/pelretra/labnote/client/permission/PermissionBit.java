/*
 * Wraps a string as one permission bit; equality, hashing and ordering all use that string.
 */
package org.pelretra.labnote.client.permission;

import java.io.Serializable;

public class PermissionBit implements Serializable,Comparable<PermissionBit> {
	private String bit;
	public static final int maxLength=4;
	
	public PermissionBit(String value) {
		bit=value;
	}
	public PermissionBit(char c) {
		this(Character.toString(c));
	}
	public String toString() {
		return bit;
	}
	public String getChar() {
		return bit;
	}

	public int hashCode() {
		return bit.hashCode();
	}
	public boolean equals(Object obj) {
		if (obj instanceof PermissionBit) {
			return bit.equals(((PermissionBit)obj).bit);
		}
		return false;
	}
	@Override
	public int compareTo(PermissionBit o) {
		// Plain String order, so uppercase bits sort first: E comes before d, e, r, s and v.
		return bit.compareTo(o.bit);
	}
}
