/*
 * Answer message mapping each LIMS table reference to a long timestamp. On the wire it is an int
 * count followed, for each entry, by the reference and its long, in the TreeMap's key order.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.pelretra.labnote.client.lims.objects.LimsTableReference;

/**
 * When each LIMS table on the server was last updated (milliseconds since 1970).
 */
public class MessageLimsTableLastUpdatedAnswer extends Message {
	/**
	 * A TreeMap, so entries iterate in sorted key order and equal maps serialize to the same
	 * bytes; setMessage merges into it rather than replacing it.
	 */
	private TreeMap<LimsTableReference,Long> map = new TreeMap<LimsTableReference,Long>();

	public MessageLimsTableLastUpdatedAnswer() {
	}

	public void setMessage(Map<LimsTableReference,Long> map) {
		this.map.putAll(map);
	}

	/**
	 * Returns the backing map itself, so changes made through it change what is serialized.
	 */
	public Map<LimsTableReference,Long> getMessage() {
		return map;
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		dos.writeInt(map.size());
		for (LimsTableReference ref : map.keySet()) {
			ref.toStream(dos);
			dos.writeLong(map.get(ref));
		}
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		// A zero or negative count leaves the map as it was.
		int count = is.readInt();
		for (int i=0;i<count;i++) {
			LimsTableReference ref = LimsTableReference.fromStream(is);
			map.put(ref, is.readLong());
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageLimsTableLastUpdatedAnswer o = (MessageLimsTableLastUpdatedAnswer)msg;
		return map.equals(o.map);
	}

	@Override
	public void randomContent() throws IOException {
		map.put(LimsTableReference.randomInstance(), System.currentTimeMillis());
	}
}
