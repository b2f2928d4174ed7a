package org.pelretra.labnote.client.exception;

import java.io.IOException;

/**
 * The server failed to handle a request
 */
public class ServerErrorException extends IOException {
	private static final long serialVersionUID = 1L;

	public ServerErrorException() {
		super("Server error");
	}
}
