/*
 * The element types of R vectors, plus ANY; only INTEGER and DOUBLE count as numeric, and each
 * constant prints as its lowercase name.
 */
package org.pelretra.r.value;

public enum RAtomicType {

	CHARACTER, INTEGER, DOUBLE, LOGICAL, ANY;

	
	public boolean isNumeric() {
		if(this==DOUBLE || this==INTEGER) return true;
		return false;
	}
	
	public String toString() {
		if(this==CHARACTER) return "character";
		if(this==INTEGER) return "integer";
		if(this==DOUBLE) return "double";
		if(this==LOGICAL) return "logical";
		if(this==ANY) return "any";
		throw new RuntimeException("unhandled type tostring");
	}

	
}
