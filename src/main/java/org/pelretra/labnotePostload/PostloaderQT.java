package org.pelretra.labnotePostload;

import java.io.IOException;

import org.pelretra.labnote.client.Client;

/**
 * Installs into a client what this library adds to it: the Lucene full-text indexer.
 */
public class PostloaderQT {

	/**
	 * Opens the Lucene index in the data dir, sets it as the client's text indexer and registers
	 * it so documents added or removed are indexed.
	 */
	public static void run(Client client) throws IOException {
		new DocumentIndexerTextLucene().init(client);
		client.addDocumentIndexer(client.textIndexer);
	}
}
