/*
 * Requests an author's profile, with two flags choosing whether the key and the favourites are
 * included. The ID travels as its string form and is parsed back with AuthorID.parseID, followed
 * by the two flags in a fixed order.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.testing.LabstoryTestUtil;

public class MessageProfileDownloadRequest extends Message {
	private AuthorID id;
	private boolean includeKey;
	private boolean includeFavourites;
	
	public void setMessage(AuthorID id,boolean includeKey,boolean includeFavourites) {
		this.id = id;
		this.includeKey = includeKey;
		this.includeFavourites = includeFavourites;
	}
	
	public AuthorID getAuthorID() {
		return id;
	}
	
	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, id.toString());
		// unserializeMessage reads includeKey before includeFavourites; swapping these writes
		// without the reads would exchange the two flags.
		dos.writeBoolean(includeKey);
		dos.writeBoolean(includeFavourites);
	}
	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		id = AuthorID.parseID(LabnoteUtil.readStringN(is, 10000));
		includeKey = is.readBoolean();
		includeFavourites = is.readBoolean();
	}
	@Override
	public boolean equalContent(Message msg) {
		MessageProfileDownloadRequest o = (MessageProfileDownloadRequest)msg;
		if(id.equals(o.id) && (includeKey==o.includeKey)
				&& (includeFavourites==o.includeFavourites))
			return true;
		else
			return false;
	}
	
	@Override
	public void randomContent() throws IOException {
		// Fills every field with random values, using the test utility for the two flags.
		id = AuthorID.randomInstance();
		includeFavourites = LabstoryTestUtil.randomBoolean();
		includeKey = LabstoryTestUtil.randomBoolean();
	}
}
