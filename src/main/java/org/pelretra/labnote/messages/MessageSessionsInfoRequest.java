/*
 * Request message without fields. Serializing writes nothing and reading consumes nothing, so the
 * type carries the request, and any two instances are equal.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for the list of sessions connected to the server.
 */
public class MessageSessionsInfoRequest extends Message {

	public MessageSessionsInfoRequest() {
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
		return msg instanceof MessageSessionsInfoRequest;
	}

	@Override
	public void randomContent() throws IOException {
	}
}
