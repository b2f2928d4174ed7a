/*
 * Request message with no fields. Writing sends nothing and reading consumes nothing, so the
 * message type alone makes the request, and any two instances compare equal.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for the roles the server's authentication service knows.
 */
public class MessageDownloadRolesRequest extends Message {

	public MessageDownloadRolesRequest() {
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
	}

	@Override
	public boolean equalContent(Message msg) {
		// Only the class is checked, because there is no content to compare.
		return msg instanceof MessageDownloadRolesRequest;
	}

	@Override
	public void randomContent() throws IOException {
	}
}
