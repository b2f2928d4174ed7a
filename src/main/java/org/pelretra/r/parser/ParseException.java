package org.pelretra.r.parser;

/**
 * Error while tokenizing or parsing R source
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
