package org.pelretra.labnote.qtclient.pdf.sections;

import com.trolltech.qt.core.QCoreApplication;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.DocumentObjectVideo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.jdom2.Element;

/**
 * Renders a video object as a paragraph holding a translated note that a clip is included; only
 * this text is written, no video data.
 */
public class QtPDFsectionVideo implements LabstoryQtPDFsection {
	@Override
	public Element sectionToHTML(Client cl, LabstoryDocument doc, DocumentObject ob, LabstoryQtPDF output) throws Exception {
		Element root=new Element("p");
		DocumentObjectVideo videoob=(DocumentObjectVideo)ob;
		// If the document holds no file for the object, the paragraph stays empty.
		if(videoob.hasFile(doc)) {
			root.addContent(QCoreApplication.translate("qtpdf", "Video clip included"));
		}
		
		return root;
	}
}
