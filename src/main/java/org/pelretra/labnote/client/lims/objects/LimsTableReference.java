/*
 * Wraps a DocumentObjectID as a table reference and adds static factories for parsing, tuples,
 * streams and random values, each returning the base ID wrapped in this subtype. toStream only
 * delegates to the base, so the binary form matches a plain DocumentObjectID, and fromStream reads
 * it back the same way.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.document.TupleFormat;

public class LimsTableReference extends DocumentObjectID implements Serializable{

	public LimsTableReference(DocumentObjectID id) {
		super(id);
	}

	public static LimsTableReference parseID(String s) {
		return new LimsTableReference(DocumentObjectID.parseID(s));
	}

	public static LimsTableReference fromTuple(TupleFormat tf) {
		return new LimsTableReference(DocumentObjectID.fromTuple(tf));
	}

	public void toStream(DataOutputStream dos) throws IOException {
		super.toStream(dos);
	}

	public static LimsTableReference fromStream(DataInputStream is)
			throws IOException {
		DocumentObjectID doc = DocumentObjectID.fromStream(is);
		return new LimsTableReference(doc);
	}

	public static LimsTableReference randomInstance() {
		return new LimsTableReference(DocumentObjectID.randomInstance());
	}
}
