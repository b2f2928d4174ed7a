/*
 * Request message with no content: both stream methods are empty, so the type alone makes the
 * request, and equalContent accepts any instance of this class.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks when each LIMS table on the server was last updated.
 */
public class MessageLimsTableLastUpdatedRequest extends Message {

	public MessageLimsTableLastUpdatedRequest() {
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
	}

	@Override
	public boolean equalContent(Message msg) {
		// Equality is a type check only.
		return msg instanceof MessageLimsTableLastUpdatedRequest;
	}

	@Override
	public void randomContent() throws IOException {
	}
}
