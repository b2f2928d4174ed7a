/*
 * Renders a LIMS delete-records document object as one HTML paragraph for PDF output, with each
 * referenced record in its own small element.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.jdom2.Element;

public class QtPDFsectionLimsDelete implements LabstoryQtPDFsection {
	@Override
	public Element sectionToHTML(Client cl, LabstoryDocument doc, DocumentObject rob, LabstoryQtPDF output) throws Exception {
		Element root=new Element("p");
		// The caller must pass a DocumentObjectLimsDeleteRecords; any other object type makes this
		// cast throw ClassCastException.
		DocumentObjectLimsDeleteRecords ob=(DocumentObjectLimsDeleteRecords)rob;

		// One small line per record, separated by line breaks. An empty record list gives an
		// empty paragraph.
		for(LimsRecordReference recref:ob.getRecords()) {
			Element esmall=new Element("small");
			esmall.addContent("Delete LIMS record: ");
			esmall.addContent(recref.toString());
			// Because the root starts empty, breaks go only between entries. For example, three
			// records give small, br, small, br, small, with no leading or trailing break.
			if(root.getContentSize()>0)
				root.addContent(new Element("br"));
			root.addContent(esmall);
		}
		
		return root;
	}
}
