/*
 * Reply message without content: nothing is written or read beyond the type, and equalContent
 * treats every instance of this class as equal.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reply that the server does not handle this type of request.
 */
public class MessageErrorUnsupportedMessage extends Message {

	public MessageErrorUnsupportedMessage() {
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
	}

	@Override
	public boolean equalContent(Message msg) {
		// Any two instances are equal because they carry nothing.
		return msg instanceof MessageErrorUnsupportedMessage;
	}

	@Override
	public void randomContent() throws IOException {
	}
}
