/*
 * Carries one blob's bytes for upload together with its document and blob IDs. setMessage loads
 * the whole blob from the client's storage into memory, the serialize methods send the IDs
 * followed by a length-prefixed byte block, and getInputStream hands the loaded bytes back as a
 * stream.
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

public class MessageUploadBlobRequest extends Message {
	private DocumentID id;
	private BlobID blobID;
	public byte[] content;

	public void setMessage(Client client, DocumentID id, BlobID blobID) {
		this.id = id;
		this.blobID = blobID;
		try {
			InputStream is = client.storage.getBlobInputStream(id,
					blobID);
			// The storage stream is closed in finally even when reading fails; any IOException is
			// turned into an unchecked RuntimeException.
			try {
				content = LabnoteUtil.readStreamToArray(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("no file");
		}
	}

	public InputStream getInputStream() throws IOException {
		return new ByteArrayInputStream(content);
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, id.toString());
		blobID.toStream(dos);
		dos.writeInt(content.length);
		dos.write(content);
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		// Mirrors serializeMessage: document ID string, read with a limit of 10000, then blob ID,
		// int length and raw bytes.
		id = new DocumentID(LabnoteUtil.readStringN(is, 10000));
		blobID = BlobID.fromStream(is);
		int len = is.readInt();
		if (len < 0)
			throw new IOException("negative blob length");
		content = readBytes(is, len);
	}

	private static byte[] readBytes(DataInputStream is, int len)
			throws IOException {
		// Starting capacity is capped at 65536 so a large declared length reserves no memory up
		// front. Reads take at most 8192 bytes each: a length of 20000 takes reads of 8192, 8192
		// and 3616 when each fills its request, and an early end of stream raises EOFException.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(len,
				65536));
		byte[] buf = new byte[8192];
		int remaining = len;
		while (remaining > 0) {
			int n = is.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0)
				throw new EOFException();
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageUploadBlobRequest o = (MessageUploadBlobRequest) msg;
		if (o.id.equals(id) && o.blobID.equals(blobID)
				&& content.length == o.content.length) {
			for (int i = 0; i < content.length; i++)
				if (content[i] != o.content[i])
					return false;
			return true;
		} else
			return false;
	}

	public BlobID getBlobID() {
		return blobID;
	}

	public DocumentID getDocumentID() {
		return id;
	}

	@Override
	public void randomContent() throws IOException {
		id = DocumentID.randomInstance();
		blobID = BlobID.randomInstance();
		content = LabstoryTestUtil.randomByteArray();
	}

}
