package org.pelretra.labnote.client.document;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.LabnoteUtil;

/**
 * A nested list of strings, integers, longs, floats, doubles, booleans and child tuples. Its text
 * form looks like (1 "foo" (T 2.5)); toString writes that form and parseString reads it back.
 */
public class TupleFormat {
	// the content of the tuple
	private List<Object> content;
	
	/**
	 * Initialise the tuple
	 */
	public TupleFormat() {
		// create a new list
		content = new LinkedList<Object>();
	}
	
	/**
	 * Initialise the tuple from argument values
	 */
	public TupleFormat(Object... values) {
		// check the values
		sanityCheck(values);
		
		// create a new list
		content = new LinkedList<Object>();
		
		// copy the values
		for (Object o: values) {
			// These values have passed sanityCheck, so a tuple built here holds no null and no
			// unsupported type.
			content.add(o);
		}
	}
	
	/**
	 * Create a tuple from objects in a collection
	 * @param col
	 * @return
	 */
	public TupleFormat fromCollection(Collection<Object> col) {
		sanityCheckColl(col);
		
		return new TupleFormat(col.toArray(new Object[0]));
	}
	
	/**
	 * Get a string
	 */
	public String getString(int i) {
		Object o = content.get(i);
		if (o instanceof String) {
			return (String)o;
		} else {
			throw new RuntimeException("Requested String but format is " + o.getClass());
		}
	}
	
	/**
	 * Get a long
	 */
	public long getLong(int i) {
		Object o = content.get(i);
		
		// Integer is accepted as well as Long because tuples built in code hold Integer while
		// parsed ones hold Long, e.g. new TupleFormat(5) and parseString("(5)") both give 5L here.
		if (o instanceof Integer) {
			return ((Integer)o).longValue();
		} else if (o instanceof Long) {
			return ((Long)o).longValue();
		} else {
			throw new RuntimeException("Requested Long but format is " + o.getClass());
		}
	}

	/**
	 * Get an integer
	 */
	public int getInt(int i) {
		Object o = content.get(i);
		
		// A Long is narrowed with intValue, so a value outside int range wraps, e.g. 4294967297L
		// gives 1.
		if (o instanceof Integer) {
			return ((Integer)o).intValue();
		} else if (o instanceof Long) {
			return ((Long)o).intValue();
		} else {
			throw new RuntimeException("Requested Int but format is " + o.getClass());
		}
	}
	
	/**
	 * Get a double
	 */
	public double getDouble(int i) {
		Object o = content.get(i);
		
		// Any Number converts, so a parsed Long 3 reads as 3.0; getFloat does the same at float
		// precision.
		if (o instanceof Number) {
			return ((Number)o).doubleValue();
		} else {
			throw new RuntimeException("Requested Double but format is " + o.getClass());
		}
	}
	
	/**
	 * Get a float
	 */
	public float getFloat(int i) {
		Object o = content.get(i);
		
		if (o instanceof Number) {
			return ((Number)o).floatValue();
		} else {
			throw new RuntimeException("Requested Double but format is " + o.getClass());
		}
	}
	
	/**
	 * Get a boolean
	 */
	public boolean getBoolean(int i) {
		Object o = content.get(i);
		
		if (o instanceof Boolean) {
			return ((Boolean)o).booleanValue();
		} else {
			throw new RuntimeException("Requested Double but format is " + o.getClass());
		}
	}
	
	/**
	 * Get a tuple at the given index
	 */
	public TupleFormat getTuple(int i) {
		Object o = content.get(i);
		
		if (o instanceof TupleFormat) {
			return (TupleFormat)o;
		} else {
			throw new RuntimeException("Requested Tuple but type is " + o.getClass());
		}
	}
	
	/**
	 * Find the first tuple in the tuple which is prefixed by the given string
	 * @param lookFor
	 * @return
	 */
	public TupleFormat findTuple(String lookFor) {
		for (Object o: content) {
			if (o instanceof TupleFormat) {
				TupleFormat f = (TupleFormat)o;
				// Only direct children are searched. A child matches when its first element is a
				// String equal to lookFor, e.g. findTuple("name") on (("name" "x")) gives ("name"
				// "x"). Returns null when none match.
				if (f.content.size() > 0 && (f.content.get(0) instanceof String) && ((String)f.content.get(0)).equals(lookFor)) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Find all tuples within the tuple which start with the given string (lookFor).
	 * @param lookFor
	 * @return
	 */
	public Collection<TupleFormat> findTuples(String lookFor) {
		// Same matching rule as findTuple, but every match is kept in content order; the list is
		// empty when none match.
		LinkedList<TupleFormat> list = new LinkedList<TupleFormat>();
		
		for (Object o: content) {
			if (o instanceof TupleFormat) {
				TupleFormat f = (TupleFormat)o;
				if (!f.content.isEmpty() && (f.content.get(0) instanceof String) && ((String)f.content.get(0)).equals(lookFor)) {
					list.add(f);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Get all tuples defined in this tuple as a list.
	 * @return
	 */
	public List<TupleFormat> getTuples() {
		LinkedList<TupleFormat> list = new LinkedList<TupleFormat>();
		
		for (Object o: content) {
			if (o instanceof TupleFormat) {
				list.add((TupleFormat)o);
			}
		}
		
		return list;
	}

	/**
	 * Generate str representation of tuple, e.g. "(1 2 3)"
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(2000);
		toString(sb);
		return sb.toString();
	}

	/**
	 * Output tuple representation.
	 * @param sb
	 */
	private void toString(StringBuilder sb) {
		sb.append("(");
		
		// keep track of if we're the first element so we don't print a space before the first one
		boolean first = true;
		
		for (Object o: content) {
			if (!first) {
				sb.append(" ");
			}
			
			if (o instanceof String) {
				String s = (String)o;
				
				// escape the string
				// insert a slash in front of every " and slash
				s = s.replace("\\", "\\\\");
				s = s.replace("\"", "\\\"");
				
				sb.append("\"");
				sb.append(s);
				sb.append("\"");
			} else if (o instanceof Long) {
				// Longs and Integers print alike, so an Integer comes back as a Long after
				// parsing.
				sb.append(((Long)o).toString());
			} else if (o instanceof Integer) {
				sb.append(((Integer)o).toString());
			} else if (o instanceof Float) {
				// Double.toString contains a dot, e.g. 1.0, or is NaN or Infinity, so parsing reads
				// it as a double again; a Float also comes back as a Double.
				sb.append(((Float)o).toString());
			} else if (o instanceof Double) {
				sb.append(((Double)o).toString());
			} else if (o instanceof Boolean) {
				boolean b = ((Boolean)o).booleanValue();
				// Booleans are written as the single letters T and F, which parseString
				// recognises.
				if (b) {
					sb.append("T");
				} else {
					sb.append("F");
				}
			} else if (o instanceof TupleFormat) {
				TupleFormat f = (TupleFormat)o;
				f.toString(sb);
			} else if (o == null) {
				// Only addElement can put a null into a tuple.
				sb.append("NULL");
			} else {
				throw new RuntimeException("Unsupported type in tuple, " + o.getClass());
			}
			
			// next element won't be the first
			first = false;
		}
		
		sb.append(")");
	}
	
	/**
	 * Add element to end.
	 * @param o
	 */
	public void addElement(Object o) {
		// Unlike the constructors, this does no type check; an unsupported type only shows up when
		// toString throws.
		content.add(o);
	}
	
	/**
	 * Class used to handle tokenizing of a string
	 */
	private static class TupleTokenizer {
		private String text;
		private int pos = 0;
		
		public TupleTokenizer(String text) {
			this.text = text;
		}
		
		/**
		 * Take the next character.
		 * @return
		 */
		public char next() {
			if (hasMore()) {
				char c = text.charAt(pos);
				pos++;
				return c;
			} else {
				throw new RuntimeException("Reached end prematurely");
			}
		}
		
		/**
		 * Look at the next character without taking it.
		 * @return
		 */
		public char peekNext() {
			if (hasMore()) {
				return text.charAt(pos);
			} else {
				throw new RuntimeException("Reached end prematurely");
			}
		}
		
		/**
		 * Try take the next character.
		 * @param c
		 * @return
		 */
		public boolean tryTake(char c) {
			if (text.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}
		
		/**
		 * Check the next character is what we expect.
		 * @param c
		 */
		public void expect(char c) {
			if (next() != c) {
				throw new RuntimeException("Expecting string to start with " + c);
			}
		}
		
		/**
		 * Step position back one.
		 */
		public void stepBack() {
			// Used only after a number, to hand back the whitespace or ')' that ended it.
			pos--;
		}
		
		/**
		 * Return if there are anymore characters to process.
		 * @return
		 */
		public boolean hasMore() {
			if (pos < text.length()) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Parse the given string into a TupleFormat object.
	 * @param s
	 * @return
	 */
	public static TupleFormat parseString(String s) {
		// The input must start with '(' with no leading whitespace. Anything after the matching
		// ')' is ignored.
		TupleTokenizer t = new TupleTokenizer(s);
		
		// take first "("
		t.expect('(');
		
		return parseString(t);
	}
	
	/**
	 * Actually parse a tuple, keeps taking characters off the tokenizer until it hits the correct bracket
	 * @param tokenizer
	 * @return
	 */
	private static TupleFormat parseString(TupleTokenizer tokenizer) {
		// Called with the opening '(' already taken. It returns after consuming the matching ')',
		// so a nested call leaves the cursor just after its own tuple.
		List<Object> obs = new LinkedList<Object>();
		
		/*
		 * Loop took items off, e.g. could be "(" "(" or ")" "foo" etc.
		 */
		while (true) {
			if (tokenizer.tryTake(' ')) {
				// skip spaces
				continue;
			} else if (tokenizer.tryTake('\n')) {
				// skip newline
				continue;
			} else if (tokenizer.tryTake('\t')) {
				continue;
			} else if (tokenizer.tryTake('\r')) {
				continue;
			} else if (tokenizer.tryTake(')')) {
				// end here!
				break;
			} else if (tokenizer.tryTake('(')) {
				// new tuple format!
				TupleFormat newFormat = parseString(tokenizer);
				obs.add(newFormat);
			} else if (tokenizer.tryTake('"')) {
				// string
				boolean escapeNext = false;
				StringBuilder sb = new StringBuilder();
				while (true) {
					// append item normally
					char c = tokenizer.next();

					// A backslash makes the next character literal, so \" stays inside the string
					// and "a\\b" reads as a\b.
					if (c == '\\' && !escapeNext) {
						// this is an escape, don't process the next character
						// e.g. \\ will mean this backslash is escaped
						escapeNext = true;
						continue;
					}
					
					if (c == '"' && !escapeNext) {
						// this is the end of the string
						break;
					}
						
					sb.append(c);
					escapeNext = false;
				}
				
				obs.add(sb.toString());
			} else if (tokenizer.tryTake('T')) {
				// boolean

				// check it ends properly
				char c = tokenizer.peekNext();
				// T or F must be followed by whitespace or ')', so a token such as True is rejected
				// rather than read as T followed by more input.
				if (c != ' ' && c != ')' && c != '\n' && c != '\t' && c != '\r') {
					throw new RuntimeException("Not a proper boolean");
				}
				
				obs.add(true);
			} else if (tokenizer .tryTake('F')) {
				// boolean
				
				// check it ends properly
				char c = tokenizer.peekNext();
				if (c != ' ' && c != ')' && c != '\n' && c != '\t' && c != '\r') {
					throw new RuntimeException("Not a proper boolean");
				}
				
				obs.add(false);
			} else {
				// assume a number
				boolean hadDot = false;
				// Any other start is read as a number up to the next whitespace or ')'. A dot, NaN or
				// Infinity makes it a Double, otherwise a Long, e.g. 5 gives 5L and 5.0 gives 5.0d.
				StringBuilder sb = new StringBuilder();
				
				while (true) {
					char c = tokenizer.next();
					
					if (c == '.') {
						// if we had a . in there make it a double not a long
						hadDot = true;
					}
					
					if (c == ' ' || c == ')' || c == '\n' || c == '\t' || c == '\r') {
						// end of number
						break;
					}
					
					sb.append(c);
				}
				
				if (hadDot || sb.indexOf("NaN") >= 0 || sb.indexOf("Infinity") >= 0) {
					double value = Double.parseDouble(sb.toString());
					obs.add(value);
				} else {
					long value = Long.parseLong(sb.toString());
					obs.add(value);
				}
				
				// we took whitespace or a ")" we have to hand back to the parser
				tokenizer.stepBack();
			}
		}
		
		// Goes through the checked constructor; every parsed value is a String, Long, Double,
		// Boolean or tuple.
		return new TupleFormat(obs.toArray(new Object[0]));
	}
	
	/**
	 * Get value at given index as untyped object.
	 * @param i
	 * @return
	 */
	public Object getUntyped(int i) {
		return content.get(i);
	}
	
	/**
	 * Check if the given item is a supported type in tuples.
	 * @param o
	 * @return
	 */
	public static boolean supportedType(Object o) {
		// null fails every instanceof test, so null is not a supported type.
		if (o instanceof String ||
			o instanceof Integer ||
			o instanceof Long ||
			o instanceof Float ||
			o instanceof Double ||
			o instanceof Boolean ||
			o instanceof TupleFormat)
			return true;
		
		return false;
	}
	
	/**
	 * Check whether the passed in elements are supported by the tuple format.
	 * @param list
	 */
	private static void sanityCheck(Object... list) {
		for (Object o : list) {
			if (!supportedType(o)) {
				if (o == null) {
					throw new RuntimeException("Unsupported type NULL");
				} else {
					throw new RuntimeException("Unsupported type " + o.getClass());
				}
			}
		}
	}
	
	private static void sanityCheckColl(Collection<Object> list) {
		for (Object o : list) {
			if (!supportedType(o)) {
				throw new RuntimeException("Unsupported type " + o.getClass());
			}
		}
	}
	
	/**
	 * Main method to show off the TupleFormat
	 */
	public static void main(String[] args) {
		TupleFormat f = new TupleFormat(1.0d, 5, "foo\"");
		System.out.println(f.toString());
	}

	/**
	 * Get number of elements in tuple
	 */
	public int numElement() {
		return content.size();
	}

	public byte[] toBytes() {
		try {
			// UTF-8 bytes of the text form, so strings outside ASCII survive if the bytes are
			// decoded as UTF-8 before parsing.
			return toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * An iterator used to iterate over a tuple, only returning objects of a given type.
	 *
	 * @param <E>
	 */
	private class FilterIterator<E> implements Iterator<E> {
		/*
		 * The list of elements from which the filter chooses its elements
		 */
		private Iterator<Object> elements;
		
		/*
		 * The type to filter on
		 */
		private Class<?> type;
		
		/*
		 * Used to keep track of whether the next object was already gotten
		 */
		private boolean tookNext = false;
		
		/*
		 * The next item to return
		 */
		private Object nextObject;
		
		/*
		 * Constructor
		 */
		public FilterIterator(Class<?> type, int start) {
			// The first start elements are skipped whatever their type, so start counts positions
			// in the tuple, not matches. A start beyond the size throws NoSuchElementException
			// from the list iterator.
			elements = content.iterator();
			
			// skip start elements
			for (int j = 0; j < start; j ++) {
				elements.next();
			}
			
			this.type = type;
		}

		/*
		 * Tells if we can a next element
		 */
		public boolean hasNext() {
			// if we already prepared an element we return true
			if (tookNext) {
				// hasNext advances the list iterator and parks the match in nextObject, so calling
				// it repeatedly does not skip elements.
				return true;
			}
			
			// if we still have elements in the elements list, try to get one of the correct type
			while (elements.hasNext()) {
				// see if this one is the correct type
				nextObject = elements.next();
				if (type.isInstance(nextObject)) {
					tookNext = true;
					return true;
				}
			}
			
			// if we ran out of elements, then we're out of luck
			return false;
		}

		/**
		 * Gets the next element (returns null if not enough elements)
		 */
		@SuppressWarnings("unchecked")
		public E next() {
			if (hasNext()) {
				E next = (E)nextObject;
				// Clearing the flag makes the next hasNext search onward from here.
				tookNext = false;
				return next;
			}
			
			return null;
		}

		public void remove() {
			// can't remove items, would affect original list!
		}
	}
	
	/**
	 * Get iterator used to iterate over the tuple, but only returning objects of the given class.
	 * @param <E>
	 * @param type
	 * @return
	 */
	public <E> Iterable<E> iterator(final Class<E> type) {
		return iterator(type, 0);
	}

	/**
	 * Get iterable over objects of given type, starting from the given index
	 * @param <E>
	 * @param type
	 * @param start
	 * @return
	 */
	public <E> Iterable<E> iterator(final Class<E> type, final int start) {
		// return an instance of FilterIterator which keeps track of whether we returned our "one" object yet.
		return new Iterable<E>() {
			// Each call makes a fresh FilterIterator, so the same Iterable can be looped more than
			// once.
			public Iterator<E> iterator() {
				return new FilterIterator<E>(type, start);
			}
		};
	}

	/**
	 * Store tuple to stream
	 * @param dos
	 */
	public void toStream(DataOutputStream dos) throws IOException {
		// Stored as the text form; fromStream parses it back with parseString.
		String s = toString();
		LabnoteUtil.writeString(dos, s);
	}

	/**
	 * Load tuple from stream
	 * @param is
	 * @param maxLength
	 * @return
	 * @throws IOException
	 */
	public static TupleFormat fromStream(DataInputStream is, int maxLength) throws IOException {
		String s = LabnoteUtil.readStringN(is, maxLength);
		return parseString(s);
	}

} // end class
