/*
 * Renders an image object by wrapping in a paragraph whatever element output.addImage builds for
 * it, so the image markup comes from the output object rather than from this writer.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.jdom2.Element;

public class QtPDFsectionImage implements LabstoryQtPDFsection {
	@Override
	public Element sectionToHTML(Client cl, LabstoryDocument doc, DocumentObject ob, LabstoryQtPDF output) throws Exception {
		Element root=new Element("p");
		DocumentObjectImage imageob=(DocumentObjectImage)ob;

		root.addContent(output.addImage(imageob));
		
		return root;
	}
}
