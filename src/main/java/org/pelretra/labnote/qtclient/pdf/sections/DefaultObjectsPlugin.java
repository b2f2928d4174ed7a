/*
 * Maps each document object class to the writer that renders it for Qt PDF output, by calling
 * LabstoryQtPDF.registerWriter once per type when install runs. Ten pairings are made: seven for
 * general document objects and three for LIMS objects.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import org.pelretra.labnote.client.PluginDef;
import org.pelretra.labnote.client.docobject.DocumentObjectFile;
import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.docobject.DocumentObjectSound;
import org.pelretra.labnote.client.docobject.DocumentObjectVideo;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;

public class DefaultObjectsPlugin implements PluginDef {
	@Override
	public void install() {
		// Each writer casts the object it receives to the class it is paired with here, so a
		// mismatched pair would throw ClassCastException at render time.
		LabstoryQtPDF.registerWriter(DocumentObjectSignature.class, new QtPDFsectionSignature());
		LabstoryQtPDF.registerWriter(DocumentObjectText.class, new QtPDFsectionText());
		LabstoryQtPDF.registerWriter(DocumentObjectFile.class, new QtPDFsectionFile());
		LabstoryQtPDF.registerWriter(DocumentObjectTable.class, new QtPDFsectionTable());
		LabstoryQtPDF.registerWriter(DocumentObjectSound.class, new QtPDFsectionSound());
		LabstoryQtPDF.registerWriter(DocumentObjectVideo.class, new QtPDFsectionVideo());
		LabstoryQtPDF.registerWriter(DocumentObjectImage.class, new QtPDFsectionImage());

		// The remaining pairings cover LIMS record inserts, record deletes and table declarations.
		LabstoryQtPDF.registerWriter(DocumentObjectLimsInsertRecords.class, new QtPDFsectionLimsInsert());
		LabstoryQtPDF.registerWriter(DocumentObjectLimsDeleteRecords.class, new QtPDFsectionLimsDelete());
		LabstoryQtPDF.registerWriter(DocumentObjectLimsTableDeclaration.class, new QtPDFsectionLimsTableDeclaration());
	}
}
