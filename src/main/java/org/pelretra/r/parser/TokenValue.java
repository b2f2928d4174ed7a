/*
 * Literal token wrapping a number, string, boolean or null. Equality uses Objects.equals, so two
 * NULL tokens are equal while Integer 1 differs from Double 1.0.
 */
package org.pelretra.r.parser;

import java.util.Objects;

public class TokenValue implements Token {
	private Object value;
	public TokenValue(Object value) {
		this.value = value;
	}
	
	public String toString() {
		return "VAL"+value;
	}
	
	public Object getValue() {
		return value;
	}

	public boolean equals(Object obj) {
		if (obj instanceof TokenValue) {
			// value is null for the NULL token
			return Objects.equals(((TokenValue) obj).value, value);
		} else
			return false;
	}
}
