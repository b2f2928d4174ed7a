/*
 * Serves blob bytes stored in a RevisionFile, looked up by BlobID each time a stream is requested.
 */
package org.pelretra.labnote.client.document;

import java.io.IOException;
import java.io.InputStream;

import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.RevisionFile;

final class BlobDataSourceRevfile implements BlobDataSource{
	private final RevisionFile revfile;
	private final BlobID blobID;
	
	BlobDataSourceRevfile(final RevisionFile revfile, final BlobID blobID){
		this.revfile = revfile;
		this.blobID = blobID;
	}
	
	/**
	 * Nothing is released here, and the stored object stays in the revision file.
	 */
	public void cleanup() throws IOException {
	}

	public InputStream getInputStream() throws IOException {
		return revfile.getInputStreamForObjectFile(blobID);
	}

}
