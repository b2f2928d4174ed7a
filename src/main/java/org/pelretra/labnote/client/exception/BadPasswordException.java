/*
 * Being an IOException, it is caught along with other I/O failures and told apart by its class.
 */
package org.pelretra.labnote.client.exception;

import java.io.IOException;

/**
 * The server refused the password
 */
public class BadPasswordException extends IOException {
	private static final long serialVersionUID = 1L;

	public BadPasswordException() {
		super("Bad password");
	}
}
