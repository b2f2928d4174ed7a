package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sent by the server to tell the client that notifications changed and should be requested again.
 */
public class MessageNotificationShouldUpdate extends Message {

	public MessageNotificationShouldUpdate() {
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
	}

	@Override
	public boolean equalContent(Message msg) {
		return msg instanceof MessageNotificationShouldUpdate;
	}

	@Override
	public void randomContent() throws IOException {
	}
}
