/*
 * Request message with no content: both serialization methods read and write nothing, so only its
 * type travels, and any two instances compare equal.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for the permissions of all roles.
 */
public class MessageDownloadRolePermissionsRequest extends Message {

	public MessageDownloadRolePermissionsRequest() {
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
		return msg instanceof MessageDownloadRolePermissionsRequest;
	}

	@Override
	public void randomContent() throws IOException {
	}
}
