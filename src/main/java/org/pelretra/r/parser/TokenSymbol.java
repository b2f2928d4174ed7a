/*
 * Token for a name, printed with "SYM" in front and equal only to a TokenSymbol with the same
 * text.
 */
package org.pelretra.r.parser;

public class TokenSymbol implements Token {
	public String sym;
	
	public TokenSymbol(String sym) {
		this.sym = sym;
	}

	public String toString() {
		return "SYM" + sym;
	}

	public boolean equals(Object obj) {
		if (obj instanceof TokenSymbol) {
			return ((TokenSymbol) obj).sym.equals(sym);
		} else
			return false;
	}
}
