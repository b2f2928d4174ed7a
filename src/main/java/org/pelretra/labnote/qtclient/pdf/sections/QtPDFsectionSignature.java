/*
 * Renders a signature object as one paragraph stating who signed it and when, with the timestamp
 * formatted by QTutil.formatDateTime.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import com.trolltech.qt.core.QCoreApplication;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.jdom2.Element;

/**
 * TODO: add a display of all signatures and a display if the document has been altered after signing
 */
public class QtPDFsectionSignature implements LabstoryQtPDFsection {
	@Override
	public Element sectionToHTML(Client cl, LabstoryDocument doc, DocumentObject ob, LabstoryQtPDF output) throws Exception {
		Element root=new Element("p");
		DocumentObjectSignature sigob=(DocumentObjectSignature)ob;
		// When the signature field is null an empty paragraph is returned rather than nothing.
		// Otherwise the text reads "Signed by:" directly followed by the author's text, a comma
		// and the formatted time.
		if(sigob.signature!=null)
			root.addContent(QCoreApplication.translate("qtpdf", "Signed by")+":"+sigob.getAuthor().toString()+", "+QTutil.formatDateTime(sigob.getTimestamp()));
		return root;
	}
}
