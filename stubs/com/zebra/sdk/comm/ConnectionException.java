/* Stand-in for the Zebra printer SDK (not served by any registry): a device that cannot be reached here; discovery finds no printer and connecting fails. */
package com.zebra.sdk.comm;

/** Thrown when a printer cannot be reached. */
public class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}
}
