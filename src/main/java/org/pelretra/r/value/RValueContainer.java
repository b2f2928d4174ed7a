package org.pelretra.r.value;

/**
 * Holds a value, e.g. the binding of a variable or an element of a list.
 */
public class RValueContainer {
	private RValue value;

	public RValueContainer(RValue value) {
		this.value=value;
	}

	/**
	 * A new container holding the same value
	 */
	public RValueContainer(RValueContainer con) {
		this.value=con.value;
	}

	/**
	 * The value itself, which may be shared and must not be modified
	 */
	public RValue getReadonly() {
		return value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
