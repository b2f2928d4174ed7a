/*
 * Reply to a blob upload holding one success flag, written and read as a single boolean;
 * equalContent compares just that flag, and randomContent sets it to a random value.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.testing.LabstoryTestUtil;

public class MessageUploadBlobAnswer extends Message {
	public boolean isOK;

	public void setMessage(boolean isOK) {
		this.isOK = isOK;
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		dos.writeBoolean(isOK);
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		isOK = is.readBoolean();
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageUploadBlobAnswer o = (MessageUploadBlobAnswer) msg;
		if (isOK == o.isOK)
			return true;
		else
			return false;
	}

	@Override
	public void randomContent() throws IOException {
		isOK = LabstoryTestUtil.randomBoolean();
	}
}
