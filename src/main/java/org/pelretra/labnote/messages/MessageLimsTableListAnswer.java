/*
 * Answer message mapping LIMS table references to their declarations. Each entry is sent as the
 * reference followed by the declaration packed into a TupleFormat. Reading reverses this by
 * creating an empty declaration and filling it from the tuple read from the stream.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;

/**
 * The LIMS table declarations known to the server, each sent as its tuple.
 */
public class MessageLimsTableListAnswer extends Message {
	/**
	 * Sorted by key, so entries are written in the same order whatever the order of the source
	 * map.
	 */
	private TreeMap<LimsTableReference,DocumentObjectLimsTableDeclaration> map = 
		new TreeMap<LimsTableReference,DocumentObjectLimsTableDeclaration>();

	public MessageLimsTableListAnswer() {
	}

	public void setMessage(Map<LimsTableReference,DocumentObjectLimsTableDeclaration> map) {
		this.map.putAll(map);
	}

	public Map<LimsTableReference,DocumentObjectLimsTableDeclaration> getMessage() {
		return map;
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		dos.writeInt(map.size());
		for (LimsTableReference ref : map.keySet()) {
			ref.toStream(dos);
			// A fresh TupleFormat for each entry keeps each declaration's tuple separate from the
			// next.
			TupleFormat tf = new TupleFormat();
			map.get(ref).toTuple(tf);
			tf.toStream(dos);
		}
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		int count = is.readInt();
		for (int i=0;i<count;i++) {
			LimsTableReference ref = LimsTableReference.fromStream(is);
			// The declaration starts empty and fromTuple fills it before it is stored under its
			// reference.
			DocumentObjectLimsTableDeclaration decl = new DocumentObjectLimsTableDeclaration();
			decl.fromTuple(TupleFormat.fromStream(is, 10000000));
			map.put(ref, decl);
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageLimsTableListAnswer o = (MessageLimsTableListAnswer)msg;
		// Comparing the maps relies on DocumentObjectLimsTableDeclaration's equals for the values.
		return map.equals(o.map);
	}

	@Override
	public void randomContent() throws IOException {
	}
}
