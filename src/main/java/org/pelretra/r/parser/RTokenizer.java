/*
 * Splits a source string into tokens one per call, each nextToken call moving the shared cursor
 * pos through s. Keywords, operators and punctuation come back as TokenSpecial; numbers, quoted
 * strings, TRUE, FALSE and NULL as TokenValue; names as TokenSymbol. Blanks and # comments are
 * skipped first, and a crossed line break or a semicolon yields the shared newline token.
 * Operators are matched longest form first by chained consume calls; null marks end of input and
 * ParseException reports bad input.
 */
package org.pelretra.r.parser;

import java.util.HashSet;

public class RTokenizer {
	
	/**
	 * These names become TokenSpecial rather than TokenSymbol; the check runs only on a whole
	 * identifier, so "iff" stays a symbol.
	 */
	private static HashSet<String> reservedKeywords = new HashSet<String>();

	static {
		reservedKeywords.add("if");
		reservedKeywords.add("else");
		reservedKeywords.add("for");
		reservedKeywords.add("in");
		reservedKeywords.add("while");
		reservedKeywords.add("repeat");
		reservedKeywords.add("function");
	}
	
	private String s;
	private int pos = 0;
	
	public RTokenizer(String s) {
		this.s = s;
	}
	
	/** Current character */
	private char c() {
		// Callers must ensure pos < s.length(), since charAt throws past the end.
		return s.charAt(pos);
	}
	
	/** Consume any character */
	private char consume() {
		char c = s.charAt(pos);
		pos++;
		return c;
	}
	
	private static Token t(String s) {
		return new TokenSpecial(s);
	}
	
	/** Consume if the current character is c */
	private boolean consume(char c) {
		if (haveMore() && c() == c) {
			pos++;
			return true;
		} else
			return false;
	}
	
	private boolean haveMore() {
		if (pos < s.length())
			return true;
		else
			return false;
	}

	/**
	 * Returns null without moving pos unless the current character is a digit, so a leading "."
	 * never starts a number. Digits and dots are gathered, then a trailing L selects
	 * Integer.parseInt, else Double.parseDouble: "12L" gives Integer 12, "1.5" gives Double 1.5,
	 * while "1.2.3" or "1.5L" makes the parse throw NumberFormatException.
	 */
	private Number parseNum() {
		if (Character.isDigit(c()) && c() != '.') {
			StringBuilder sb = new StringBuilder();

			while (pos < s.length()) {
				char c = c();
				if (Character.isDigit(c) || c == '.') {
					consume();
					sb.append(c);
				} else
					break;
			}
			if (consume('L')) {
				int val = Integer.parseInt(sb.toString());
				return val;
			} else {
				double val = Double.parseDouble(sb.toString());
				return val;
			}
		} else
			return null;
	}

	/**
	 * One shared instance serves line breaks and semicolons alike; TokenSpecial.equals compares
	 * text, so any "\n" token matches it.
	 */
	public static TokenSpecial newline = new TokenSpecial("\n"); 
	public Token nextToken() throws ParseException {
		{
			// Consume whitespaces and comments
			boolean gotNewline = false;
			// A comment is skipped up to but not including its line end, so the next pass sees
			// that line end and sets gotNewline.
			while (true) {
				if (	haveMore() && (c() == '\n' ||	c() == '\r' ||
								c() == ' ' || c() == '\t')) {
					if (c() == '\n' || c() == '\r') gotNewline = true;
					pos++;
				} else if (consume('#')) {
					// Comment
					while (haveMore() && !(s.charAt(pos) == '\n' ||
							s.charAt(pos) == '\r')) {
						consume();
					}
				} else {
					break;
				}
			}
			// Any run of blank or comment lines collapses into one newline token; the token after
			// it is read on the next call.
			if (gotNewline) return newline;
		}
		
		// Checked after skipping, so trailing blanks and comments also end in null.
		if (pos == s.length()) {
			return null;
		} else if (consume('(')) {
			return t("(");
		} else if (consume(')')) {
			return t(")");
		} else if (consume(';')) {
			return newline;
		}else if (consume(','))
			return t(",");
		else if (consume('$'))
			return t("$");
		else if (consume('@'))
			return t("@");
		else if (consume('^'))
			return t("^");
		else if (consume('~'))
			return t("~");
		else if (consume('+'))
			return t("+");
		else if (consume('-')) {
			// Greedy: "->>" takes three characters, and "-" followed by anything else leaves that
			// character for the next call.
			if (consume('>')) { // ->
				if (consume('>'))
					return t("->>");
				else
					return t("->");
			} else
				return t("-");
		} else if (consume('*'))
			return t("*");
		else if (consume('/'))
			return t("/");
		else if (consume('!')) {
			if (consume('='))
				return t("!=");
			else
				return t("!");
		} else if (consume('{'))
			return t("{");
		else if (consume('}'))
			return t("}");
		else if (consume(':')) {
			if (consume(':'))
				return t("::");
			else
				return t(":");
		} else if (consume('[')) {
			if (consume('['))
				return t("[[");
			else
				return t("[");
		} else if (consume(']')) {
			return t("]");
		} else if (consume('=')) {
			if (consume('='))
				return t("==");
			else
				return t("=");
		} else if (consume('&')) {
			if (consume('&'))
				return t("&&");
			else
				return t("&");
		} else if (consume('|')) {
			if (consume('|'))
				return t("||");
			else
				return t("|");
		} else if (consume('<')) {
			// "<<" must be followed by "-" or it throws; since "<-" wins over "<", "x<-1"
			// tokenizes as assignment.
			if (consume('<')) {
				if (consume('-'))
					return t("<<-");
				else throw new ParseException("<< not recognized");
			} else if (consume('-'))
				return t("<-");
			else if (consume('='))
				return t("<=");
			else
				return t("<");
		} else if (consume('>')) {
			if (consume('='))
				return t(">=");
			else
				return t(">");
		} else if (c() == '%') {
			StringBuilder sb = new StringBuilder();
			sb.append(consume()); // First %
			String legal = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789*!|<>";
			char c;
			for (;;) {
				if (!haveMore()) {
					throw new ParseException("Unended %-infix symbol");
				} else {
					c = c();
					if (legal.indexOf(c) != -1) {
						sb.append(c);
						consume();
					} else
						break;
				}
			}
			// c is the first non-legal character and is still unconsumed; only % may close the
			// operator.
			if (c == '%') {
				sb.append(consume()); // Second %
				return new TokenSpecial(sb.toString());
			} else {
				throw new ParseException("Unexpected infix symbol "+c);
			}
		} else if (consume('"')) {
			// Every character, backslashes included, is copied as is up to the next double quote.
			StringBuilder sb = new StringBuilder();
			for (;;) {
				if (pos == s.length())
					throw new ParseException("Unmatched \"");
				else {
					char c = consume();
					if (c == '"') {
						break;
					} else {
						sb.append(c);
					}
				}
			}
			return new  TokenValue(sb.toString());
		} else if (consume('`')) {
			// A backquoted name becomes a symbol whatever characters it holds.
			StringBuilder sb = new StringBuilder();
			for (;;) {
				if (pos == s.length())
					throw new ParseException("Unmatched `");
				else {
					char c = consume();
					if (c == '`') {
						break;
					} else {
						sb.append(c);
					}
				}
			}
			return new  TokenSymbol(sb.toString());
		} else {
			Number n;
			try {
				n = parseNum();
			} catch (NumberFormatException e) {
				// pos here already sits past the digits parseNum consumed.
				throw new ParseException("Malformed number at position " + pos);
			}
			if (n != null)
				return new TokenValue(n);
			else {
				StringBuilder sb = new StringBuilder();

				// Digits are allowed, but a name cannot start with one because parseNum has
				// already claimed that case.
				String legal = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789._";
				while (haveMore()) {
					char c = c();
					if (legal.indexOf(c) != -1) {
						sb.append(c);
						consume();
					} else
						break;
				}
				
				String sym = sb.toString();
				if (sym.equals("")) {
					// No legal character matched: s is replaced by up to 30 characters from pos
					// for the message, so the tokenizer cannot continue after this.
					s = s.substring(pos);
					s = s.substring(0, Math.min(30, s.length()));
					throw new ParseException("Failed to parse at: "+s);
				}
				if (reservedKeywords.contains(sym)) {
					return new TokenSpecial(sym);
				} else if (sym.equals("TRUE")) { // This is a boolean value
					return new TokenValue(true);
				} else if (sym.equals("FALSE")) { // This is a boolean value
					return new TokenValue(false);
				} else if (sym.equals("NULL")) {
					// NULL becomes a TokenValue holding null.
					return new TokenValue(null);
				} else
					return new TokenSymbol(sym);
			}
		}
	}
}
