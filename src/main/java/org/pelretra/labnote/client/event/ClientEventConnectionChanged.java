package org.pelretra.labnote.client.event;

import java.io.IOException;

/**
 * The server connection was made or lost. The exception is why it failed or was lost, or null
 */
public class ClientEventConnectionChanged extends ClientEvent {
	private IOException exception;

	public ClientEventConnectionChanged(IOException exception) {
		this.exception = exception;
	}

	public IOException getException() {
		return exception;
	}
}
