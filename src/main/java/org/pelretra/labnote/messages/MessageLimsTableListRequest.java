/*
 * Request message with no fields. Nothing is written or read, so the message type is the whole
 * request, and any two instances compare equal.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for the LIMS table declarations known to the server.
 */
public class MessageLimsTableListRequest extends Message {

	public MessageLimsTableListRequest() {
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
		return msg instanceof MessageLimsTableListRequest;
	}

	@Override
	public void randomContent() throws IOException {
	}
}
