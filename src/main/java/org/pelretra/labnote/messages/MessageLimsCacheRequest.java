/*
 * Request message naming one LIMS table. The reference is written and read by LimsTableReference's
 * own toStream and fromStream, so this class adds no framing of its own.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.lims.objects.LimsTableReference;

/**
 * Asks for the content of a LIMS table to cache it, answered by MessageLimsCacheAnswer.
 */
public class MessageLimsCacheRequest extends Message {
	/**
	 * Set by setMessage, unserializeMessage or randomContent; serializeMessage and equalContent
	 * need it to be non-null.
	 */
	private LimsTableReference table;

	public MessageLimsCacheRequest() {
	}

	public void setMessage(LimsTableReference table) {
		this.table = table;
	}

	public LimsTableReference getTable() {
		return table;
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		table.toStream(dos);
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		table = LimsTableReference.fromStream(is);
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageLimsCacheRequest o = (MessageLimsCacheRequest)msg;
		// Two messages match when their table references are equal.
		return table.equals(o.table);
	}

	@Override
	public void randomContent() throws IOException {
		table = LimsTableReference.randomInstance();
	}
}
