/*
 * Request message with no content: both stream methods are empty, so only its type is sent, and
 * equalContent accepts any instance of this class.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for the IDs of all author profiles on the server.
 */
public class MessageProfileListRequest extends Message {

	public MessageProfileListRequest() {
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
	}

	@Override
	public boolean equalContent(Message msg) {
		// Equality depends on the type alone.
		return msg instanceof MessageProfileListRequest;
	}

	@Override
	public void randomContent() throws IOException {
	}
}
