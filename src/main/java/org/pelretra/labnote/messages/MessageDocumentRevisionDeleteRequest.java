/*
 * Request message naming a document and a list of revision blob IDs. On the wire it is the
 * document ID string, an int count, then each BlobID in list order, and unserializeMessage reads
 * the same sequence back.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.revfile.BlobID;

/**
 * Asks the server to delete some revisions of a document.
 */
public class MessageDocumentRevisionDeleteRequest extends Message {
	private DocumentID id;
	/**
	 * Revisions accumulate: addRevs appends and never clears, so calling it twice sends both
	 * collections, duplicates included.
	 */
	private LinkedList<BlobID> revs = new LinkedList<BlobID>();

	public MessageDocumentRevisionDeleteRequest() {
	}

	public void setID(DocumentID id) {
		this.id = id;
	}

	public void addRevs(Collection<BlobID> revs) {
		this.revs.addAll(revs);
	}

	public DocumentID getDocumentID() {
		return id;
	}

	public List<BlobID> getRevs() {
		return Collections.unmodifiableList(revs);
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, id.toString());
		// The count goes before the IDs so the reader knows how many follow; a list of three
		// writes 3 and then three BlobIDs.
		dos.writeInt(revs.size());
		for (BlobID rev : revs) {
			rev.toStream(dos);
		}
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		id = new DocumentID(LabnoteUtil.readStringN(is, DocumentID.maxLength));
		// A zero or negative count reads no IDs.
		int count = is.readInt();
		for (int i=0;i<count;i++) {
			revs.add(BlobID.fromStream(is));
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageDocumentRevisionDeleteRequest o = (MessageDocumentRevisionDeleteRequest)msg;
		return id.equals(o.id) && revs.equals(o.revs);
	}

	@Override
	public void randomContent() throws IOException {
		id = DocumentID.randomInstance();
		revs.add(BlobID.randomInstance());
	}
}
