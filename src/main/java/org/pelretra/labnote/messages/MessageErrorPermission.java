/*
 * Reply message with no fields. Its type alone carries the meaning, since both stream methods do
 * nothing, and equality is just a type check.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reply that the request was refused for lack of permission.
 */
public class MessageErrorPermission extends Message {

	public MessageErrorPermission() {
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
		return msg instanceof MessageErrorPermission;
	}

	@Override
	public void randomContent() throws IOException {
	}
}
