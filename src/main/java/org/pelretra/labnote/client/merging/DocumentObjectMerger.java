package org.pelretra.labnote.client.merging;

import org.pelretra.labnote.client.document.DocumentObject;

/**
 * Three-way merge of one kind of document object: a and b are the two diverging versions, root
 * their common ancestor.
 */
public abstract class DocumentObjectMerger<T extends DocumentObject> {

	public abstract DocumentObject merge(MergeReport report, T a, T b, T root) throws MergeException;

	/**
	 * Merge objects known only as DocumentObject; they must be of the type this merger handles
	 */
	@SuppressWarnings("unchecked")
	public DocumentObject mergeCast(MergeReport report, DocumentObject a, DocumentObject b, DocumentObject root) throws MergeException {
		return merge(report, (T)a, (T)b, (T)root);
	}
}
