/*
 * Holds one revision and converts it to and from a binary record. toByteArray writes the timestamp
 * long, then committer and device through the LabnoteUtil string helpers, then a derive count with
 * 22-byte IDs, then a file count with IDs. The stream constructor reads the fields back in that
 * same order. When no ID is supplied, the ID is the SHA-1 of this serialization with type "re", so
 * equal content yields equal IDs.
 */
package org.pelretra.labnote.client.revfile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.LabnoteUtil;

/**
 * Represents a revision: timestamp, committer, device, the revisions it derives from
 * and the IDs of its file blobs.
 */
public class Revision {
	private BlobID id;
	private BlobID[] files;
	private BlobID[] derives;
	private long timestamp;
	private String committer;
	private String device;
	
	/**
	 * Every field must be assigned before toByteArray runs for the ID hash, hence this order. The
	 * collections are copied into arrays, so later changes to them don't alter the revision.
	 */
	public Revision(BlobID id, long timestamp, String comitter, String device, Collection<BlobID> files, Collection<BlobID> derives) {
		this.timestamp = timestamp;
		this.committer = comitter;
		this.device = device;
		this.files = files.toArray(new BlobID[0]);
		this.derives = derives.toArray(new BlobID[0]);
		if (id==null) {
			byte[] b = this.toByteArray();
			id = BlobID.computeFromData("re", b);
		}
		this.id = id;
	}
	
	/**
	 * Builds a fresh list on each call, so callers can modify it without affecting the revision.
	 */
	public List<BlobID> getDerives() {
		LinkedList<BlobID> list = new LinkedList<BlobID>();
		for (BlobID pos : derives) {
			list.add(pos);
		}
		return list;
	}
	
	
	public List<BlobID> getFiles() {
		LinkedList<BlobID> list = new LinkedList<BlobID>();
		for (BlobID pos : files) {
			list.add(pos);
		}
		return list;
	}
	

	public BlobID getCurrentRevision() {
		return id;
	}
	

	public long getTimestamp() {
		return timestamp;
	}

	public String getCommitter() {
		return committer;
	}

	public String getDevice() {
		return device;
	}

	public String toString() {
		return id.toString() + "   #derive:" + derives.length;
	}
	
	public byte[] toByteArray() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(bos);
			os.writeLong(timestamp);
			LabnoteUtil.writeString(os, committer);
			LabnoteUtil.writeString(os, device);
			os.writeInt(derives.length);
			for (BlobID id : derives)
				id.toStream(os);
			os.writeInt(files.length);
			for (BlobID id : files)
				id.toStream(os);
			os.close();
			bos.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	/**
	 * The given ID is stored as is and never checked against the decoded content.
	 */
	public Revision(BlobID id, InputStream is) throws IOException {
		this.id = id;
		DataInputStream dis = new DataInputStream(is);
		timestamp = dis.readLong();
		committer = LabnoteUtil.readString(dis);
		device = LabnoteUtil.readString(dis);
		int numDerivedFrom = dis.readInt();
		LinkedList<BlobID> derivedFrom  = new LinkedList<BlobID>();
		for (int i=0; i<numDerivedFrom; i++) {
			derivedFrom.add(BlobID.fromStream(dis));
		}
		int numFiles =dis.readInt();
		LinkedList<BlobID> files = new LinkedList<BlobID>();
		for (int i=0;i<numFiles; i++) {
			files.add(BlobID.fromStream(dis));
		}
		this.derives = derivedFrom.toArray(new BlobID[0]);
		this.files = files.toArray(new BlobID[0]);
		// Closing the DataInputStream also closes the stream passed in.
		dis.close();
	}
}
