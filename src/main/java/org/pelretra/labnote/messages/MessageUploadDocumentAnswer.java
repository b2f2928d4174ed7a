/*
 * Reply to a document upload request: a permission flag that starts true, and an ordered list of
 * blob IDs the receiver wants sent. The list grows through wantBlob and is read back by index.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Objects;

import org.pelretra.labnote.client.revfile.BlobID;

public class MessageUploadDocumentAnswer extends Message {
	public boolean isAllowed = true;
	private LinkedList<BlobID> wantBlobs = new LinkedList<BlobID>();

	public void setMessage(boolean isAllowed) {
		this.isAllowed = isAllowed;
	}

	public void wantBlob(BlobID blobID) {
		wantBlobs.add(blobID);
	}

	public int getNumWantBlobs() {
		return wantBlobs.size();
	}

	public BlobID getWantBlobID(int i) {
		return wantBlobs.get(i);
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		// Layout: flag, blob count, then each blob ID; unserializeMessage reads the same order and
		// appends to the current list.
		dos.writeBoolean(isAllowed);
		dos.writeInt(getNumWantBlobs());
		for (int i = 0; i < wantBlobs.size(); i++) {
			BlobID b = wantBlobs.get(i);
			b.toStream(dos);
		}
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		isAllowed = is.readBoolean();
		int numRead = is.readInt();
		for (int i = 0; i < numRead; i++) {
			wantBlobs.add(BlobID.fromStream(is));
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageUploadDocumentAnswer o = (MessageUploadDocumentAnswer) msg;
		// The blob lists must match in length and in order, entry by entry, before the flag is
		// compared.
		if (wantBlobs.size() != o.wantBlobs.size())
			return false;
		for (int i = 0; i < wantBlobs.size(); i++)
			if (!Objects.equals(wantBlobs.get(i), o.wantBlobs.get(i)))
				return false;
		if (isAllowed == o.isAllowed)
			return true;
		else
			return false;
	}

	/**
	 * Leaves the defaults: the flag stays true and the list stays as it is.
	 */
	@Override
	public void randomContent() throws IOException {
	}
}
