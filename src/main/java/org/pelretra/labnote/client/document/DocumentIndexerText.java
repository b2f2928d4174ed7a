package org.pelretra.labnote.client.document;

import java.io.IOException;
import java.util.List;

import org.pelretra.labnote.client.document.query.DocumentQuery;

/**
 * An indexer that can also answer queries, best hits first.
 */
public interface DocumentIndexerText extends DocumentIndexer {

	/**
	 * Find at most numResult documents matching the query; -1 lets the indexer pick the limit
	 */
	List<ScoredDocument> search(int numResult, DocumentQuery q) throws IOException;

}
