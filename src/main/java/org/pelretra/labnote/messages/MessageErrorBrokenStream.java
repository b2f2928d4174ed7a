package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Put in place of a reply by the client when the connection breaks before the reply came.
 */
public class MessageErrorBrokenStream extends Message {

	public MessageErrorBrokenStream() {
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
	}

	@Override
	public boolean equalContent(Message msg) {
		return msg instanceof MessageErrorBrokenStream;
	}

	@Override
	public void randomContent() throws IOException {
	}
}
