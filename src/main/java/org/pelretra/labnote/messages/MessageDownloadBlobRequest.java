/*
 * Asks for one blob of a document. The body is the document ID string followed by the blob ID.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.revfile.BlobID;

public class MessageDownloadBlobRequest extends Message {
	private DocumentID id;
	private BlobID blobID;

	/**
	 * Both values must be set before serializing, because serializeMessage dereferences both of
	 * them.
	 */
	public void setMessage (DocumentID id, BlobID blobID){
		this.id = id;
		this.blobID = blobID;
	}

	public DocumentID getDocumentID() {
		return id;
	}

	public BlobID getBlobID() {
		return blobID;
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos,id.toString());
		blobID.toStream(dos);
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		// The document ID string is limited to 10000 characters.
		id = new DocumentID(LabnoteUtil.readStringN(is, 10000));
		blobID = BlobID.fromStream(is);
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageDownloadBlobRequest o = (MessageDownloadBlobRequest)msg;
		// The message matches only when both the document ID and the blob ID are equal.
		if (id.equals(o.id) && blobID.equals(o.blobID)) return true;
		return false;	
	}

	@Override
	public void randomContent() throws IOException {
		id = DocumentID.randomInstance();
		blobID = BlobID.randomInstance();
	}

}
