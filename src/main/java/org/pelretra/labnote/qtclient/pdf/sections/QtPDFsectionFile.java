/*
 * Renders a file-attachment object as a paragraph: a bold translated heading, then one nested
 * paragraph per attached blob giving the file name followed by small text with its size and its
 * hash method and value. Blob metadata is looked up in the document through the object's getBlob.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import com.trolltech.qt.core.QCoreApplication;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.DocumentObjectFile;
import org.pelretra.labnote.client.document.DocumentBinaryBlob;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.jdom2.Element;

//TODO these should be interactive and allow expanding

public class QtPDFsectionFile implements LabstoryQtPDFsection {
	@Override
	public Element sectionToHTML(Client cl, LabstoryDocument doc, DocumentObject ob, LabstoryQtPDF output) throws Exception {
		Element root=new Element("p");
		DocumentObjectFile fileob=(DocumentObjectFile)ob;
		root.addContent(LabstoryQtPDF.withBold(QCoreApplication.translate("qtpdf", "Attached files:")));
		
		
		// With no file IDs only the heading is emitted.
		for(BlobID blobID:fileob.getFileIDs()) {
			Element root2=new Element("p");
			DocumentBinaryBlob blob=fileob.getBlob(doc, blobID);
			Element esmall=new Element("small");
			esmall.addContent(" "+LabnoteUtil.formatFileSize(blob.getSize()));
			// Example: hash method md5 with value 1f2e gives " (md5:1f2e) " after the formatted
			// size.
			esmall.addContent(" ("+blob.getHashmethod()+":"+blob.getHashvalue()+") ");
			root2.addContent(fileob.getFileName(blobID));
			root2.addContent(esmall);

			root.addContent(root2);
		}
		
		return root;
	}
}
