package org.pelretra.labnote.client.document;

import org.pelretra.labnote.client.revfile.BlobID;

/**
 * Tells DocumentIO.readDocument where the bytes of each blob of the document being read come
 * from.
 */
public interface BlobDataSourceFactory {
	public BlobDataSource getSource(DocumentID id, BlobID blobID);
}
