package org.pelretra.labnote.client.document;

/**
 * One search hit: the document and how well it matched.
 */
public class ScoredDocument {
	public DocumentID id;
	public float score;
}
