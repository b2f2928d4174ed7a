/*
 * R's NULL value; its printed form and type name are both NULL.
 */
package org.pelretra.r.value;

/**
 * The R value NULL
 */
public class RValueNull extends RValue {

	public String toString() {
		return "NULL";
	}

	public String getHumanReadbleType() {
		return "NULL";
	}

	@Override
	public RValue cloneValue() {
		// Cloning gives back this same object rather than a copy.
		return this;
	}
}
