/*
 * Turns a query string into a tree of LimsQuery nodes. Tokenizer splits the string, parse collects
 * the tokens into a list, and recurse1 to recurse4 consume that list from the front by recursive
 * descent, each level handling a tighter-binding group of operators. parseFactor and parseTerminal
 * produce the leaves. Every parsing method removes the tokens it uses from the shared list, so
 * tokens left over after recurse1 mean a syntax error.
 */
package org.pelretra.labnote.client.lims.query;

import java.math.BigDecimal;
import java.util.LinkedList;

import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;

/**
 * A query parser for LIMS query expressions
 */
public class LimsQueryParser {
	/**
	 * Operator tables by level: recurse1 reads level 1, recurse2 level 2, recurse3 level 3 and
	 * recurse4 level 4; matchAndTake compares tokens ignoring case.
	 */
	private static LinkedList<String> infixLevel1 = new LinkedList<String>();
	private static LinkedList<String> infixLevel2 = new LinkedList<String>();
	private static LinkedList<String> infixLevel3 = new LinkedList<String>();
	private static LinkedList<String> infixLevel4 = new LinkedList<String>();
	static {
		infixLevel1.add("OR");
		infixLevel1.add("AND");

		infixLevel2.add("=");
		infixLevel2.add("<");
		infixLevel2.add(">");
		infixLevel2.add(">=");
		infixLevel2.add("<=");
		infixLevel2.add("=>");
		infixLevel2.add("=<");
		infixLevel2.add("LIKE");
		infixLevel2.add(":");

		infixLevel3.add("-");
		infixLevel3.add("+");
		infixLevel4.add("*");
		infixLevel4.add("/");
	}

	/**
	 * Minimal tokenizer for lexing arithmetic expressions
	 */
	private static class Tokenizer {
		private String s;
		private int pos = 0;

		public Tokenizer(String s) {
			this.s = s;
		}

		/**
		 * Returns null once only whitespace remains. A run of special characters other than
		 * "(" and ")" becomes one token, so ">=" and "=<" stay whole. "(" and ")" are always
		 * single tokens, so "((" and "=(" yield two tokens.
		 */
		public String nextToken() throws QueryParseError {
			String specials = "+-*/<>=:!#%&()";
			// Skip whitespace
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
			if (pos == s.length()) {
				// Exhausted
				return null;
			}
			char c = s.charAt(pos);
			if (c == '(') {
				pos++;
				return "(";
			}
			if (c == ')') {
				pos++;
				return ")";
			}
			if (specials.indexOf(c) != -1) {
				StringBuilder sb = new StringBuilder();
				while (pos < s.length()
						&& specials.indexOf(s.charAt(pos)) != -1
						&& s.charAt(pos) != '(' && s.charAt(pos) != ')') {
					sb.append(s.charAt(pos));
					pos++;
				}
				return sb.toString();
			}
			// Special case string literal
			if (c == '"') {
				// The token keeps both quote characters, which parseTerminal strips off again.
				StringBuilder sb = new StringBuilder();
				sb.append(c);
				pos++;
				while (true) {
					if (pos == s.length())
						throw new QueryParseError("Unmatched \"");
					c = s.charAt(pos);
					pos++;
					sb.append(c);
					if (c == '"')
						break;
				}
				String s = sb.toString();
				if (s.length() == 0)
					return null;
				else
					return s;
			}
			// Special case numbers
			if (Character.isDigit(c)) {
				// Digits and dots form one token, so "1.5x" yields "1.5" then "x", while "1.2.3"
				// stays whole and later fails in BigDecimal.
				StringBuilder sb = new StringBuilder();
				while (pos < s.length()) {
					c = s.charAt(pos);
					if (!(Character.isDigit(c) || c == '.')) {
						break;
					}
					sb.append(c);
					pos++;
				}
				return sb.toString();
			}

			// Parse next word token
			StringBuilder sb = new StringBuilder();
			// A word ends at whitespace, a special character or a quote, so "a>=b" splits into
			// "a", ">=" and "b".
			while (pos < s.length()) {
				c = s.charAt(pos);
				if (Character.isWhitespace(c) || specials.indexOf(c) != -1
						|| c == '"') {
					break;
				}
				sb.append(c);
				pos++;
			}

			// Special case QR
			if (sb.toString().equals("ldb") && pos < s.length()
					&& s.charAt(pos) == ':') {
				// Once "ldb" is followed by ":", the token runs on to whitespace, a quote or ")",
				// taking in ":" and "#", so "ldb:T##7" stays one token for RecordRefQR.
				while (pos < s.length()) {
					c = s.charAt(pos);
					if (Character.isWhitespace(c) || c == '"' || c == ')') {
						break;
					}
					sb.append(c);
					pos++;
				}
			}
			return sb.toString();
		}
	}

	public static class QueryParseError extends Exception {
		private static final long serialVersionUID = 1L;

		public QueryParseError(String msg) {
			super(msg);
		}
	}

	/**
	 * Parses a query string
	 * 
	 * @throws QueryParseError
	 */
	public static LimsQuery parse(String s) throws QueryParseError {
		Tokenizer p = new Tokenizer(s);
		LinkedList<String> tokens = new LinkedList<String>();
		String token;
		// The whole string is tokenized before parsing starts, so an unmatched quote fails here
		// even when the rest would parse.
		while ((token = p.nextToken()) != null) {
			tokens.add(token);
		}
		// Empty or whitespace-only input gives no tokens, so recurse1 returns null and parse
		// returns it; in "a)" the ")" is left over and reported as an unexpected token.
		LimsQuery q = recurse1(tokens);
		if (!tokens.isEmpty())
			throw new QueryParseError("Unexpected token: " + tokens.get(0));
		return q;
	}

	/**
	 * Matches if tokens start with expected token. If so, this token is removed
	 * from the stack and true is returned.
	 */
	private static boolean matchAndTake(LinkedList<String> tokens, String expect) {
		if (tokens.isEmpty())
			return false;
		String token0 = tokens.get(0);
		if (token0.equalsIgnoreCase(expect)) {
			tokens.removeFirst();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Parse primitive terminal symbols
	 * 
	 * @throws QueryParseError
	 */
	private static LimsQuery parseTerminal(LinkedList<String> tokens)
			throws QueryParseError {
		if (tokens.isEmpty())
			throw new QueryParseError("Unexpected end of query");
		String t = tokens.get(0);
		tokens.removeFirst();
		// Detect type of the primitive: text, decimal, record reference, column name
		char c = t.charAt(0);
		if (c == '"') {
			// Strip off delimiters
			String s = t.substring(1, t.length() - 1);
			return new LimsQueryText(s);
		} else if (Character.isDigit(c)) {
			try {
				return new LimsQueryDecimal(new BigDecimal(t));
			} catch (NumberFormatException e) {
				throw new QueryParseError("Could not parse number: " + t);
			}
		} else if (t.startsWith("ldb:")) {
			RecordRefQR qr = RecordRefQR.parseRecRef(t);
			if (qr == null) {
				throw new QueryParseError("Could not parse QR: " + t);
			}
			return new LimsQueryRecord(qr);
		} else {
			return new LimsQueryVariable(new LimsAttributeID(t));
		}
	}

	private static LimsQuery recurse1(LinkedList<String> tokens)
			throws QueryParseError {
		if (tokens.isEmpty()) {
			return null;
		}

		// OR and AND share this level and recurse to the right: "a OR b AND c" parses as a OR (b
		// AND c), and "a AND b OR c" as a AND (b OR c).
		LimsQuery qa = recurse2(tokens);
		if (matchAndTake(tokens, "OR")) {
			LimsQuery qb = recurse1(tokens);
			if (qb == null)
				throw new QueryParseError("Expected operand after OR");
			return new LimsQueryOr(qa, qb);
		} else if (matchAndTake(tokens, "AND")) {
			LimsQuery qb = recurse1(tokens);
			if (qb == null)
				throw new QueryParseError("Expected operand after AND");
			return new LimsQueryAnd(qa, qb);
		}

		for (String infix : infixLevel1) {
			if (matchAndTake(tokens, infix)) {
				LimsQuery qb = recurse1(tokens);
				return new LimsQueryInfix(infix, qa, qb);
			}
		}

		return qa;
	}

	private static LimsQuery recurse2(LinkedList<String> tokens)
			throws QueryParseError {
		// NOT takes a whole level-2 expression, so "NOT a = b" parses as NOT (a = b).
		if (matchAndTake(tokens, "NOT")) {
			return new LimsQueryNot(recurse2(tokens));
		}

		LimsQuery qa = recurse3(tokens);

		// Comparisons recurse to the right, so "a = b = c" parses as a = (b = c); LIKE and ":"
		// share this level.
		for (String infix : infixLevel2) {
			if (matchAndTake(tokens, infix)) {
				LimsQuery qb = recurse2(tokens);
				return new LimsQueryInfix(infix, qa, qb);
			}
		}

		return qa;
	}

	private static LimsQuery recurse3(LinkedList<String> tokens)
			throws QueryParseError {
		LimsQuery qa = recurse4(tokens);

		boolean matched = true;
		// The loop builds left-associative chains: "1 - 2 - 3" parses as (1 - 2) - 3.
		while (matched) {
			matched = false;
			for (String infix : infixLevel3) {
				if (matchAndTake(tokens, infix)) {
					LimsQuery qb = recurse4(tokens);
					qa = new LimsQueryInfix(infix, qa, qb);
					matched = true;
					break;
				}
			}
		}

		return qa;
	}

	/**
	 * A parenthesised group restarts at level 1.
	 */
	private static LimsQuery recurse4(LinkedList<String> tokens)
			throws QueryParseError {
		LimsQuery qa = parseFactor(tokens);

		boolean matched = true;
		// The same loop one level tighter; recurse3 calls here for each operand, so "2 * 3 + 1"
		// groups 2 * 3 first.
		while (matched) {
			matched = false;
			for (String infix : infixLevel4) {
				if (matchAndTake(tokens, infix)) {
					LimsQuery qb = parseFactor(tokens);
					qa = new LimsQueryInfix(infix, qa, qb);
					matched = true;
					break;
				}
			}
		}

		return qa;
	}

	/**
	 * Parses a parenthesised group or a terminal.
	 */
	private static LimsQuery parseFactor(LinkedList<String> tokens)
			throws QueryParseError {
		LimsQuery qa;
		// The group's content is parsed from level 1, so in "(a OR b) AND c" the OR stays inside
		// the group.
		if (matchAndTake(tokens, "(")) {
			qa = recurse1(tokens);
			if (matchAndTake(tokens, ")")) {
				// the group goes back to the check for * and / in recurse4
			} else {
				throw new QueryParseError("Expected )");
			}
		} else
			qa = parseTerminal(tokens);
		return qa;
	}

	/**
	 * Debugging routine
	 */
	public static void main(String[] args) {
		try {
			// Traces to (NOT ((1 + (2 * 3)) > 5)) AND 3: * binds in recurse4, + in recurse3, > in
			// recurse2 under the NOT, and AND in recurse1.
			System.out.println(parse("not 1+2*3>5 AND 3"));
			System.out.println(parse("foo like \"%ape%\""));
		} catch (QueryParseError e) {
			e.printStackTrace();
		}
	}
}
