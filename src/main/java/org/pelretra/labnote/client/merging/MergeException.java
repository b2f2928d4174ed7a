package org.pelretra.labnote.client.merging;

/**
 * Thrown when documents or objects cannot be merged at all, as opposed to conflicts, which go
 * into the MergeReport.
 */
public class MergeException extends Exception {
	private static final long serialVersionUID = 1L;

	public MergeException(String message) {
		super(message);
	}
}
