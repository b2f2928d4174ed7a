/*
 * Reply message with no content: serialization writes and reads nothing, so the receiver learns
 * everything from the type, and equalContent accepts any instance of it.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reply that the server failed while handling the request.
 */
public class MessageErrorInternal extends Message {

	public MessageErrorInternal() {
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
	}

	@Override
	public boolean equalContent(Message msg) {
		// Any two instances are equal because they hold no data.
		return msg instanceof MessageErrorInternal;
	}

	@Override
	public void randomContent() throws IOException {
	}
}
