/*
 * Asks to upload a document's blobs, named by document ID and a set of blob IDs. setMessage picks
 * the IDs from the client's storage, the serialize methods send the ID followed by a count and
 * each blob ID, and getBlobIDs exposes the set read-only.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;

public class MessageUploadDocumentRequest extends Message {
	private DocumentID documentID;
	private HashSet<BlobID> ids = new HashSet<BlobID>();
	
	public DocumentID getDocumentID(){
		return documentID;
	}
	
	public Set<BlobID> getBlobIDs(){
		return Collections.unmodifiableSet(ids);
	}

	// BlobID.ZERO as revision means all blobs of the document
	public void setMessage(Client client, DocumentID documentID,BlobID rid) throws IOException {
		this.documentID=documentID;
		// The else branch sends the revision's own ID along with its files and derived blobs; the
		// HashSet keeps just one copy of any ID that appears more than once.
		if (rid.equals(BlobID.ZERO)) {
			ids.addAll(client.storage.getBlobIDs(documentID));
		} else{
			Revision rev = client.storage.getRevision(documentID,rid);			
			ids.add(rid);
			ids.addAll(rev.getFiles());
			ids.addAll(rev.getDerives());
		}
		System.out.println("want to upload ids"+ids);
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, documentID.toString());
		// IDs go out in HashSet order, which can vary; equalContent compares sets, so order does
		// not affect equality.
		dos.writeInt(ids.size());
		for (BlobID id : ids)
			id.toStream(dos);
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		documentID = new DocumentID(LabnoteUtil.readStringN(is, 10000));
		int numrev = is.readInt();
		for (int i = 0; i < numrev; i++) {
			ids.add(BlobID.fromStream(is));
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageUploadDocumentRequest o = (MessageUploadDocumentRequest) msg;
		if (o.documentID.equals(documentID) && ids.equals(o.ids))
			return true;
		else
			return false;
	}
	@Override
	public void randomContent() throws IOException {
		// Only the document ID is randomized; the blob set stays as it is.
		documentID=DocumentID.randomInstance();
	}
}
