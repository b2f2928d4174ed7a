/*
 * Token for a keyword, operator or punctuation mark, holding its text; equal to any other
 * TokenSpecial with the same text.
 */
package org.pelretra.r.parser;

public class TokenSpecial implements Token {
	public String sym;
	
	public TokenSpecial(String sym) {
		this.sym = sym;
	}

	public String toString() {
		return "SP" + sym;
	}

	public boolean equals(Object obj) {
		if (obj instanceof TokenSpecial) {
			return ((TokenSpecial) obj).sym.equals(sym);
		} else 
			return false;
	}
}
