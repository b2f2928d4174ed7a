package org.pelretra.labnote.client.document;

/**
 * Told when the total size of a document's attachments changes.
 */
public interface DocumentSizeListener {
	public void documentSizeChanged(LabstoryDocument doc);
}
