/*
 * Identifies one record inside a document by a document ID and a record number, and gives it text,
 * tuple and binary forms. toString and parseID are inverses: record 3 of a document whose ID
 * prints as D becomes "D.3" and parses back to the same reference.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.TupleFormat;

public class LimsRecordReference {

	private DocumentID docobid;
	private int recID;

	public LimsRecordReference(DocumentID docobid, int subrecord) {
		this.docobid = docobid;
		this.recID = subrecord;
	}

	public String toString() {
		return docobid.toString() + "." + recID;
	}

	public DocumentID getDocumentID() {
		return docobid;
	}

	public int getRecordNum() {
		return recID;
	}

	public int hashCode() {
		// Sums the two hashes, which stays consistent with equals comparing both fields.
		return docobid.hashCode() + recID;
	}

	public boolean equals(Object obj) {
		if (obj instanceof LimsRecordReference) {
			LimsRecordReference o = (LimsRecordReference) obj;
			if (docobid.equals(o.docobid) && recID == o.recID)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	public TupleFormat toTuple() {
		return new TupleFormat(docobid.toString(), recID);
	}

	public static LimsRecordReference fromTuple(TupleFormat tuple) {
		return new LimsRecordReference(DocumentID.parse(tuple.getString(0)),
				tuple.getInt(1));
	}

	public static LimsRecordReference randomInstance() {
		return new LimsRecordReference(DocumentID.randomInstance(),
				(int) (Math.random() * 10));
	}

	public static LimsRecordReference fromStream(DataInputStream is)
			throws IOException {
		// Reads the document ID before the number, the order in which toStream writes them.
		return new LimsRecordReference(DocumentID.fromStream(is), is.readInt());
	}

	public void toStream(DataOutputStream dos) throws IOException {
		docobid.toStream(dos);
		dos.writeInt(recID);
	}
	
	public static LimsRecordReference parseID(String s){
		// Splitting at the last dot keeps any dots inside the document ID part. A string with no
		// dot gives -1 and substring throws, and a non-numeric tail makes parseInt throw.
		int ind = s.lastIndexOf(".");
		String docpart = s.substring(0, ind);
		String num = s.substring(ind+1);
		return new LimsRecordReference(DocumentID.parse(docpart), Integer.parseInt(num));
	}
}
