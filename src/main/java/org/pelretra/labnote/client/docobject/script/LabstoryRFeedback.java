package org.pelretra.labnote.client.docobject.script;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;

/**
 * How a running R script reaches the document it belongs to.
 */
public interface LabstoryRFeedback {
	/**
	 * Called when the script has created or changed an object of the document
	 */
	public void added(DocumentObject ob);

	public LabstoryDocument getDocument();
}
