/*
 * Carries a map of revisions keyed by BlobID. Only the values are written: each revision's own ID,
 * committer, device, counted lists of derived and file blob IDs, and its timestamp. On reading,
 * each revision is keyed by its own ID.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;

public class MessageDocumentRevisionMapAnswer  extends Message {

	private Map<BlobID,Revision> map = new HashMap<BlobID,Revision>();

	/**
	 * Merges the given entries into this map; an entry with an existing key replaces the old one.
	 */
	public void add(Map<BlobID, Revision> map) {
		this.map.putAll(map);
	}
	@Override
	public void serializeMessage(DataOutputStream os) throws IOException {
		os.writeInt(map.size());
		// Keys are not written, so an entry whose key differs from its revision's
		// getCurrentRevision comes back under that revision ID instead.
		for (Revision rev: map.values()){
			rev.getCurrentRevision().toStream(os);
			LabnoteUtil.writeString(os, rev.getCommitter());
			LabnoteUtil.writeString(os, rev.getDevice());
			os.writeInt(rev.getDerives().size());
			for (BlobID derID:rev.getDerives()){
				derID.toStream(os);
			}
			os.writeInt(rev.getFiles().size());
			for (BlobID id:rev.getFiles()){
				id.toStream(os);
			}
			os.writeLong(rev.getTimestamp());
		} 
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		int count = is.readInt();
		for (int i=0;i<count;i++){
			BlobID thisID = BlobID.fromStream(is);
			// Committer and device strings are each limited to 1000 characters.
			String committer = LabnoteUtil.readStringN(is, 1000);
			String device = LabnoteUtil.readStringN(is, 1000);
			int countDerives = is.readInt();
			LinkedList<BlobID> derives = new LinkedList<BlobID>();
			for (int j=0;j<countDerives;j++){
				derives.add(BlobID.fromStream(is));
			}
			int countFiles = is.readInt();
			LinkedList<BlobID> files = new LinkedList<BlobID>();
			for (int j=0;j<countFiles;j++){
				files.add(BlobID.fromStream(is));
			}
			long timestamp = is.readLong();
			// The constructor's argument order differs from the wire order. The timestamp is read
			// last but passed second, and files come before derives here although derives were
			// read first.
			Revision rev = new Revision(thisID, timestamp, committer, device, files, derives);
			map.put(thisID,rev);
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageDocumentRevisionMapAnswer o = (MessageDocumentRevisionMapAnswer)msg;
		return map.equals(o.map);
	}

	public Map<BlobID, Revision> getMap() {
		// Returns a read-only view: callers cannot modify it, but later calls to add show through
		// it.
		return Collections.unmodifiableMap(map);
	}

	@Override
	public void randomContent() throws IOException{

	}

}
