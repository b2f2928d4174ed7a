package org.pelretra.labnote.client.document;

import java.io.IOException;
import java.util.Collection;

/**
 * Keeps an index of documents. Removal takes only document ids, while adding takes whole
 * documents.
 */
public interface DocumentIndexer {

	/**
	 * add an existing document to the index unconditionally
	 */
	void addDocument(LabstoryDocument doc) throws IOException;

	void addDocument(Collection<LabstoryDocument> docs) throws IOException;

	void removeDocument(DocumentID docID) throws IOException;

	void removeDocument(Collection<DocumentID> docID) throws IOException;

	void eventConnectedToServer() throws IOException;

	/**
	 * clear all documents in the index
	 * 
	 * @throws IOException
	 */
	void clearIndex() throws IOException;

}
