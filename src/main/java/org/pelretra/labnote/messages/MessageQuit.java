package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sent by the client before it closes the connection. It has no content.
 */
public class MessageQuit extends Message {

	public MessageQuit() {
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
	}

	@Override
	public boolean equalContent(Message msg) {
		return msg instanceof MessageQuit;
	}

	@Override
	public void randomContent() throws IOException {
	}
}
