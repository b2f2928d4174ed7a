package org.pelretra.labnote.client.document.query;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.SignedState;

/**
 * Recursive-descent parser that turns a boolean query of the form
 *   (terminal | ((terminal OR terminal) AND (terminal OR terminal)))
 * into a tree representation.
 * Each terminal is of the form
 *   type:string
 * where "type" is a string such as "author:".
 *
 * This query can be glued together with AND, OR, NOT and parenthesis
 */
public class DocumentQueryParser {
	/**
	 * Tokenize query, recognizing parentheses and quotation marks
	 */
	private static class Tokenizer {
		/** This string is the data we're going to tokenize */
		private String s;
		
		/** Pointer where we're right now */
		private int pos=0;
		
		public Tokenizer(String s) {
			this.s = s;
		}

		/**
		 * Find the next token.
		 * a token is either:
		 *  - (  which would be split from whatever it's glued to
		 *  - )  which would be split from whatever it's glued to
		 *  - whatever tokens are between quotations
		 *  - sequence of characters that are not ( ) and are bordered by whitespace
		 */
		public String nextToken() {
			// Skip leading whitespace so the single-character checks below see the first real
			// character.
			while(pos<s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
			

			if(pos<s.length()){
				char c = s.charAt(pos);
				// Parentheses come back as tokens of their own even when glued to a word, so
				// "(author:x" yields "(" then "author:x".
				if(c=='(') {
					pos++;
					return "(";
				} else if(c==')') {
					pos++;
					return ")";
				}
			}

			// Otherwise collect a word. Quotes toggle a mode in which whitespace and parentheses
			// are kept, and the quote characters themselves are dropped; a doubled quote inside it
			// is one literal quote.
			StringBuilder sb = new StringBuilder();
			boolean withinCitation = false;
			boolean withinBracket = false; //whitespace is allowed within quotes and within brackets
			while(pos<s.length()) {
				char c = s.charAt(pos);
				if( !(withinCitation || withinBracket) && (Character.isWhitespace(c) || c=='(' || c==')')) {
					break;
				} else {
					if(c=='"' && withinCitation && pos+1<s.length() && s.charAt(pos+1)=='"') {
						sb.append(c);
						pos++;
					} else if(c=='"') {
						withinCitation = !withinCitation;
					} else {
						sb.append(c);
					}
				}
				// Unlike quotes, brackets stay in the token so parseDate can see them;
				// "date:[01/01/2010 to 10/01/2011]" stays one token.
				if(c=='[')
					withinBracket = true;
				if(c==']')
					withinBracket=false;
					
				pos++;
			}
			String s = sb.toString();
			// An empty token, as from trailing whitespace or an empty pair of quotes, is returned
			// as null, and parse stops reading there.
			if(s.length()==0)
				return null;
			return s;
		}
	}
	
	/**
	 * Convert a textual query into a tree of query elements.
	 */
	public static DocumentQuery parse(String s) throws DocumentQueryParseException {
		// All tokens are read up front; recurse then consumes them from the head of the list.
		Tokenizer tokenizer = new Tokenizer(s);
		LinkedList<String> tokens = new LinkedList<String>();
		String token;
		while( (token=tokenizer.nextToken())!=null)
			tokens.add(token);
		// Empty or whitespace-only input gives null rather than a query.
		return recurse(tokens);
	}

	/**
	 * If the next token is as specified then take it and return true. Else return false
	 */
	private static boolean matchAndTake(LinkedList<String> tokens, String expect) {
		if(tokens.isEmpty())
			return false;
		String token0 = tokens.get(0);
		// Case is ignored, so "and", "Or" and "not" act as operators too.
		if(token0.equalsIgnoreCase(expect)) {
			tokens.removeFirst();
			return true;
		}
		return false;
	}

	/**
	 * Parse a terminal node.
	 * This is where one define the fields of the query
	 */
	private static DocumentQuery parseTerminal(LinkedList<String> tokens) throws DocumentQueryParseException {
		// The caller must ensure the list is non-empty; the token is consumed whatever it turns
		// out to be.
		String t = tokens.get(0);
		tokens.removeFirst();
		
		// Only the first colon splits, so "title:a:b" searches the title for "a:b".
		int colon = t.indexOf(':');
		
		if(colon!=-1) {
			String type = t.substring(0, colon);
			String arg = t.substring(colon+1);
			if(type.equalsIgnoreCase("author")) {
				return new DocumentQueryAuthor(arg);
			} else if(type.equalsIgnoreCase("id")) {
				return new DocumentQueryDocumentID(arg);
			} else if(type.equalsIgnoreCase("group")) {
				return new DocumentQueryGroup(arg);
			} else if(type.equalsIgnoreCase("project")) {
				return new DocumentQueryProject(arg);
			} else if(type.equalsIgnoreCase("tag")) {
				return new DocumentQueryTag(arg);
			} else if(type.equalsIgnoreCase("attribute")) {
				return new DocumentQueryAttribute(arg); //todo: allow for attrtemplate="[type,..]"
			} else if(type.equalsIgnoreCase("title")) {
				return new DocumentQueryTitle(arg);
			} else if(type.equalsIgnoreCase("state")) {
				SignedState s = SignedState.parse(arg);
				// A null from SignedState.parse becomes a parse error instead of a null-state
				// query.
				if(s==null)
					throw new DocumentQueryParseException("Unrecognized state");
				return new DocumentQuerySignedState(s);
			} else if(type.equalsIgnoreCase("date")) {
				return parseDate(arg);
			} else if(type.equalsIgnoreCase("content")){
				return new DocumentQueryTextcontent(arg);
			} else {
				//also allow for "kind:note" or "kind:artifact"
				if(DocumentObject.getTypeNames().contains(arg.toLowerCase())) {
					return new DocumentQueryHas(arg);
				} else {
					throw new DocumentQueryParseException("Unknown field: "+type);					
				}
			}
		} else {
			//no specific field indicated. use full-text search
			//also allow for "istemplate"
			if(t.equalsIgnoreCase("istemplate")) {
				return new DocumentQueryIsTemplate();
			} else {
				return new DocumentQueryTextcontent(t);
			}
		}
		
	}

	/**
	 * Parse the content of a "date" clause
	 */
	private static DocumentQuery parseDate(String s) throws DocumentQueryParseException {
		// Month comes first, so 01/02/2010 is January 2. SimpleDateFormat parses leniently by
		// default, so out-of-range fields roll over.
		DateFormat df = new SimpleDateFormat("MM/dd/yy");

		Date from = null;
		Date to = null;
		// Accepted forms are [from D], [to D] and [D to D], with keywords in any case; a missing
		// bound stays null.
		if(s.startsWith("[") && s.endsWith("]")) {
			s = s.substring(1,s.length()-1);
			System.out.println(s);
			// Only spaces separate words here; the tokenizer kept them because they were inside
			// brackets.
			StringTokenizer stok = new StringTokenizer(s," ");
			if(!stok.hasMoreElements())
				throw new DocumentQueryParseException("Empty date clause");
			String tok = stok.nextToken();
			if(tok.equalsIgnoreCase("from")) {
				if(!stok.hasMoreElements())
					throw new DocumentQueryParseException("Expecting date after FROM");
				tok = stok.nextToken();
				try {
					from=df.parse(tok);
				} catch (ParseException e) {
					throw new DocumentQueryParseException("Malformed date "+tok);
				}
				if(stok.hasMoreElements())
					throw new DocumentQueryParseException("Unexpected element "+stok.nextToken());
			} else if(tok.equalsIgnoreCase("to")) {
				if(!stok.hasMoreElements())
					throw new DocumentQueryParseException("Expecting date after TO");
				tok = stok.nextToken();
				try {
					to=df.parse(tok);
				} catch (ParseException e) {
					throw new DocumentQueryParseException("Malformed date "+tok);
				}
				if(stok.hasMoreElements())
					throw new DocumentQueryParseException("Unexpected element "+stok.nextToken());
			} else {
				try {
					from=df.parse(tok);
				} catch (ParseException e) {
					throw new DocumentQueryParseException("Malformed date "+tok);
				}
				// This check consumes the middle word even when it is not TO.
				if(!stok.hasMoreElements() || !stok.nextToken().equalsIgnoreCase("to"))
					throw new DocumentQueryParseException("Expected TO");
				
				if(!stok.hasMoreElements())
					throw new DocumentQueryParseException("Expected date after TO");
				tok = stok.nextToken();
				
				try {
					to=df.parse(tok);
				} catch (ParseException e) {
					throw new DocumentQueryParseException("Malformed date "+tok);
				}
				if(stok.hasMoreElements())
					throw new DocumentQueryParseException("Unexpected element "+stok.nextToken());

			}
			System.out.println(from+"  "+to);

			return new DocumentQueryDate(from, to);
		} else {
			throw new DocumentQueryParseException("Expecting [...] for date");
		}
	}

	/**
	 * Recurse a token list to build a query tree
	 * See the grammar in the header for this class
	 */
	private static DocumentQuery recurse(LinkedList<String> tokens) throws DocumentQueryParseException {
		// An empty list gives null; NOT, OR and AND reject a missing operand before recursing.
		if(tokens.isEmpty())
			return null;
		
		//Not-node?
		if(matchAndTake(tokens, "NOT")) {
			// NOT covers everything after it: "NOT a AND b" is NOT (a AND b).
			if(tokens.isEmpty())
				throw new DocumentQueryParseException("Expected operand after NOT");
			return new DocumentQueryNot(recurse(tokens));
		}
		
		//Non-terminal node? A parenthesised group is the left operand like a terminal
		DocumentQuery left;
		if(matchAndTake(tokens, "(")) {
			left = recurse(tokens);
			if(!matchAndTake(tokens, ")"))
				throw new DocumentQueryParseException("Expected )");
		} else
			left = parseTerminal(tokens);
		
		//OR-node?
		if(matchAndTake(tokens, "OR")) {
			if(tokens.isEmpty())
				throw new DocumentQueryParseException("Expected operand after OR");
			DocumentQuery right = recurse(tokens);
			return new DocumentQueryOr(left, right);
		}

		//AND-node?
		if(matchAndTake(tokens, "AND")) {
			if(tokens.isEmpty())
				throw new DocumentQueryParseException("Expected operand after AND");
			DocumentQuery right = recurse(tokens);
			return new DocumentQueryAnd(left, right);
		}

		//End node has been found?
		return left;
	}

	
	/**
	 * Runs sample queries; parse errors are printed, not thrown.
	 */
	public static void main(String[] args) {
		try {
			System.out.println(DocumentQueryParser.parse("author:testuser and group:\"the foo\""));
			System.out.println(DocumentQueryParser.parse("date:[01/01/2010 to 10/01/2011]"));
			System.out.println(DocumentQueryParser.parse("date:[from 01/01/2010]"));
			System.out.println(DocumentQueryParser.parse("date:[to 01/01/2010]"));
		} catch (DocumentQueryParseException e) {
			e.printStackTrace();
		}
	}

}
