/*
 * Wraps a document's identifier string, capped at maxLength characters. Equality, hashing and
 * ordering come from that string, and stream reading is limited to the same cap.
 */
package org.pelretra.labnote.client.document;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.testing.LabstoryTestUtil;

/**
 * Defines the ID of a document.
 */
public class DocumentID implements Serializable, Comparable<DocumentID>{
	/**
	 * Not final, so changing it alters both the constructor check and the read limit in
	 * fromStream.
	 */
	public static int maxLength = 1000;

	private String id;

	/** 
	 * Create based on an existing ID
	 */
	public DocumentID(String id) {
		this.id = id;
		// The check runs after assignment but throws before the constructor returns, so an
		// over-long id never yields an object; a null id throws NullPointerException.
		if(id.length()>maxLength)
			throw new RuntimeException("Length of documentID too long");
	}
	public String toString(){
		return id;
	}
	public boolean equals(Object obj){
		if(obj instanceof DocumentID){
			final DocumentID o = (DocumentID)obj;
			return id.equals(o.id);
		}else
			return false;
	}
	public int hashCode(){
		return id.hashCode();
	}
	
	public int compareTo(final DocumentID o) {
		return toString().compareTo(o.toString());
	}

	
	public static DocumentID parse(String s){
		return new DocumentID(s);
	}
	
	public static DocumentID fromStream(DataInputStream dis) throws IOException{
		return new DocumentID(LabnoteUtil.readStringN(dis,maxLength));
	}
	public void toStream(DataOutputStream dos) throws IOException{
		LabnoteUtil.writeString(dos,id);
	}
	
	public static DocumentID randomInstance(){
		// Uses a 30-character random string, well under maxLength.
		return DocumentID.parse(LabstoryTestUtil.randomString(30));
	}	
}
