/*
 * Request message carrying one document ID. serializeMessage writes it as a string and
 * unserializeMessage rebuilds it, so a sender calls setID before serializing and a receiver reads
 * it back through getDocumentID.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;

/**
 * Asks the server to delete a document with all its revisions.
 */
public class MessageDocumentDeleteRequest extends Message {
	/**
	 * Null until setID, unserializeMessage or randomContent sets it, and serializeMessage and
	 * equalContent both dereference it.
	 */
	private DocumentID id;

	public MessageDocumentDeleteRequest() {
	}

	public void setID(DocumentID id) {
		this.id = id;
	}

	public DocumentID getDocumentID() {
		return id;
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, id.toString());
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		// The string is read with DocumentID.maxLength passed to readStringN, and the result
		// replaces any earlier ID.
		id = new DocumentID(LabnoteUtil.readStringN(is, DocumentID.maxLength));
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageDocumentDeleteRequest o = (MessageDocumentDeleteRequest)msg;
		return id.equals(o.id);
	}

	@Override
	public void randomContent() throws IOException {
		id = DocumentID.randomInstance();
	}
}
