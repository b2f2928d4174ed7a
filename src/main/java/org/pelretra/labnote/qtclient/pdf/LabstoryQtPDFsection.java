package org.pelretra.labnote.qtclient.pdf;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.jdom2.Element;

/**
 * Writes one kind of document object as HTML for the PDF export and printing.
 */
public interface LabstoryQtPDFsection {
	/**
	 * @param output the export in progress, for images and other resources
	 * @return the HTML of the section
	 */
	public Element sectionToHTML(Client cl, LabstoryDocument doc, DocumentObject ob, LabstoryQtPDF output) throws Exception;
}
