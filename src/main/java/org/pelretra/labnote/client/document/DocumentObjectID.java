/*
 * Identifies an object within a document by a document id plus an object name, written as text in
 * the form "document:object". It converts to and from that string form, data streams and
 * two-element tuples. Instances sort by document id first, then by object name.
 */
package org.pelretra.labnote.client.document;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.testing.LabstoryTestUtil;

/**
 * unique id for a given object with the document
 */
public class DocumentObjectID implements Serializable, Comparable<DocumentObjectID> {

	private DocumentID documentID;

	/**
	 * a name to identify the object in the document
	 */
	private String objectName;

	public static int maxObjectLength = 1000;

	public DocumentObjectID(DocumentID doc, String id) {
		documentID = doc;
		objectName = id;
		// The length check runs after the fields are set, so a name over maxObjectLength
		// characters makes the constructor throw. The copy constructor below does not repeat the
		// check.
		if (id.length() > maxObjectLength)
			throw new RuntimeException("object name too long");
	}

	/** this converts integers to their object name */
	public DocumentObjectID(DocumentID doc, int id) {
		// An integer becomes a name with a leading colon: 5 gives ":5", so toString yields
		// "doc::5".
		this(doc, ":" + id);
	}

	public DocumentObjectID(DocumentObjectID o) {
		documentID = o.documentID;
		objectName = o.objectName;
	}

	public String toString() {
		return documentID.toString() + ":" + objectName.toString();
	}

	public boolean equals(Object obj) {
		if (obj instanceof DocumentObjectID) {
			DocumentObjectID o = (DocumentObjectID) obj;
			if (!documentID.equals(o.documentID))
				return false;
			if (!LabnoteUtil.equalsNull(objectName, o.objectName))
				return false;
			return true;
		}
		return false;
	}

	public int hashCode() {
		return documentID.hashCode() + objectName.hashCode();
	}

	// ============ serialization stuff ============

	public int compareTo(DocumentObjectID o) {
		int x = documentID.compareTo(o.documentID);
		if (x == 0)
			return objectName.compareTo(o.objectName);
		return x;
	}

	public static DocumentObjectID fromStream(DataInputStream is) throws IOException {
		// The name is read using the same maxObjectLength limit that the constructor enforces.
		return new DocumentObjectID(DocumentID.fromStream(is), LabnoteUtil.readStringN(is, maxObjectLength));
	}

	public void toStream(DataOutputStream dos) throws IOException {
		documentID.toStream(dos);
		LabnoteUtil.writeString(dos, objectName);
	}

	public static DocumentObjectID randomInstance() {
		return new DocumentObjectID(DocumentID.randomInstance(), LabstoryTestUtil.randomInt(20));
	}

	public TupleFormat toTuple() {
		// The document id string is element 0 and the name is element 1, matching what fromTuple
		// reads back.
		return new TupleFormat(documentID.toString(), objectName);
	}

	public static DocumentObjectID fromTuple(TupleFormat tf) {
		return new DocumentObjectID(new DocumentID(tf.getString(0)), tf.getString(1));
	}

	// ============ accessors ======================

	/**
	 * @return the documentID
	 */
	public DocumentID getDocumentID() {
		return documentID;
	}

	/**
	 * @return the objectName
	 */
	public String getObjectName() {
		return objectName;
	}

	/**
	 * parses the "document:object" format; the document id ends at the first colon
	 */
	public static DocumentObjectID parseID(String s) {
		// The split happens at the first colon, so the name may itself contain colons. For
		// "abc::5", i is 3, s becomes "::5" and the name is ":5", which round-trips the integer
		// constructor.
		int i = s.indexOf(":");
		if (i == -1)
			throw new RuntimeException("Invalid object reference");
		DocumentID did = DocumentID.parse(s.substring(0, i));
		s = s.substring(i);
		String objectName = s.substring(":".length());
		return new DocumentObjectID(did, objectName);
	}

}
