/*
 * Identifies a stored object by a two-character type tag plus a 20-byte SHA-1 digest. Its text
 * form is the type followed by the Base64 of the digest: toString produces it and the String
 * constructor parses it, and compareTo orders by it. Its binary form is 22 bytes, the two type
 * characters as single bytes and then the digest, shared by the stream and RandomAccessFile
 * readers and writers. IDs can also be computed by hashing bytes or a stream. Equality and hashing
 * use both type and digest.
 */
package org.pelretra.labnote.client.revfile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.pelretra.labnote.testing.LabstoryTestUtil;
import org.pelretra.labnote.util.Base64;

public class BlobID implements Comparable<BlobID>, Serializable {
	public final static BlobID ZERO=new BlobID();
	private String type;
	private byte[] sha1;
	
	/**
	 * Preallocates the 20-byte digest so fromStream and read can fill it in place with readFully.
	 */
	private BlobID() {
		type="__";
		sha1 = new byte[20];
	}
	
	public BlobID(String encoded) {
		// The encoded text must have at least two characters. The first two become the type and
		// the rest must be Base64 of the digest.
		type = encoded.substring(0, 2);
		sha1 = Base64.decode(encoded.substring(2));
	}
	
	public int hashCode() {
		return Arrays.hashCode(sha1) + type.hashCode();
	}

	public boolean equals(Object obj) {
		if (obj instanceof BlobID)
			if (this.type.equals(((BlobID)obj).type) && 
				Arrays.equals(this.sha1,((BlobID)obj).sha1))
				return true;
			else
				return false;
		return false;
	}
	
	public int compareTo(BlobID other) {
		// Ordering is by text form, so type first and then Base64 text, not raw digest bytes.
		return toString().compareTo(other.toString());
	}
	
	public String toString() {
		return type + new String(Base64.encodeToChar(sha1,false));
	}
	
	public static BlobID computeFromData(String type, byte[] data) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			BlobID id = computeFromData(type, bis);
			bis.close();
			return id;
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Unexpected error computing sha1");
		}
	}
	
	/**
	 * Reads until read returns zero or less and leaves the stream open. Only the first two
	 * characters of type are kept, so "revision" becomes "re", and a shorter type throws.
	 */
	public static BlobID computeFromData(String type, InputStream is) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] buffer = new byte[16*1024];
			int len;
			while ((len = is.read(buffer))>0) {
				md.update(buffer, 0, len);
			}
			byte[] digest = md.digest();
			BlobID id = new BlobID();
			id.type = type.substring(0,2);
			id.sha1 = digest;
			return id;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new RuntimeException("sha-1 algorithm missing");
		}
	}

	public static BlobID fromStream(InputStream is) throws IOException {
		BlobID id = new BlobID();
		// Each byte becomes one char, so a type only round-trips if both characters fit in a byte.
		// The digest must be fully present or readFully throws EOFException.
		char b =(char)is.read();
		char c = (char)is.read();
		id.type = ""+b+c;
		new DataInputStream(is).readFully(id.sha1);
		return id;
	}
	public static BlobID read(RandomAccessFile is) throws IOException {
		BlobID id = new BlobID();
		char b =(char)is.read();
		char c = (char)is.read();
		id.type = ""+b+c;
		is.readFully(id.sha1);
		return id;
	}

	public void toStream(OutputStream os) throws IOException {
		// Writes only the low byte of each type char, matching fromStream and read, for 22 bytes
		// in total.
		os.write((byte)type.charAt(0));
		os.write((byte)type.charAt(1));			
		os.write(sha1);
	}
	public void write(RandomAccessFile os) throws IOException {
		os.write((byte)type.charAt(0));
		os.write((byte)type.charAt(1));			
		os.write(sha1);
	}
	
	public String getType() {
		return type;
	}
	/**
	 * Hashes a random byte array under a random two-character type taken from the test utility.
	 */
	public static BlobID randomInstance() {
		return computeFromData(LabstoryTestUtil.randomString(2),LabstoryTestUtil.randomByteArray());
	}

}
