package org.pelretra.labnote.client.document.query;

/**
 * Thrown by DocumentQueryParser when the text is not a valid query.
 */
public class DocumentQueryParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public DocumentQueryParseException(String message) {
		super(message);
	}
}
