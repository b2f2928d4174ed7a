package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reply that a request was carried out. It has no content.
 */
public class MessageOK extends Message {

	public MessageOK() {
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
	}

	@Override
	public boolean equalContent(Message msg) {
		return msg instanceof MessageOK;
	}

	@Override
	public void randomContent() throws IOException {
	}
}
