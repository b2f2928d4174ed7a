/*
 * Sends one blob's raw bytes together with its document ID and blob ID. The sender fills the
 * message through setMessage from the client's storage. The body is the document ID string, an int
 * byte count, the bytes, and then the blob ID, and unserializeMessage reads them back in the same
 * order.
 */
package org.pelretra.labnote.messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.testing.LabstoryTestUtil;

public class MessageDownloadBlobAnswer  extends Message {

	public DocumentID id;
	public byte[] content;
	public BlobID blobID;

	public BlobID getBlobID(){
		return blobID;
	}

	/**
	 * Loads the entire blob into memory. A storage IOException is printed and rethrown as a
	 * RuntimeException, so the caller gets an unchecked failure.
	 */
	public void setMessage(Client client, DocumentID id, BlobID blobID) {
		this.id = id;
		this.blobID = blobID;
		try {
			InputStream is = client.storage.getBlobInputStream(id,blobID);
			this.content =  LabnoteUtil.readStreamToArray(is);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("no file");
		}
	}

	public InputStream getBlob(){
		return new ByteArrayInputStream(content);
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos,id.toString());
		// The explicit length lets the reader tell where the raw bytes end and the blob ID begins.
		dos.writeInt(content.length);
		dos.write(content);
		blobID.toStream(dos);
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		// The document ID string is limited to 10000 characters.
		id = new DocumentID(LabnoteUtil.readStringN(is, 10000));
		int len = is.readInt();
		content = readBytes(is, len);
		blobID = BlobID.fromStream(is);
	}

	/**
	 * Rejects a negative length and reads in chunks of up to 8192 bytes, because a single read may
	 * return fewer bytes than asked. An EOFException is thrown if the stream ends early.
	 */
	private static byte[] readBytes(DataInputStream is, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid content length: " + length);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = is.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageDownloadBlobAnswer o = (MessageDownloadBlobAnswer) msg;
		if (!o.id.equals(this.id) || content.length!=o.content.length) return false;
		// Compares the bytes one by one after the lengths have matched.
		for (int i=0;i<this.content.length;i++){
			if (this.content[i]!=o.content[i]) return false;
		}
		return true;
	}

	@Override
	public void randomContent() throws IOException{
		// Fills the document ID, blob ID and content with random values for round-trip tests.
		id = DocumentID.randomInstance();
		blobID = BlobID.randomInstance();
		content = LabstoryTestUtil.randomByteArray();
	}
}
