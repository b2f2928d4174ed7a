/*
 * Renders LIMS insert records as HTML tables, one per record and per nested subrecord.
 * sectionToHTML fetches all table declarations once from the client's base table manager and hands
 * the map to recurseAddTable. That method writes a small caption naming the target table, then a
 * two-column table of attribute name and formatted value, then recurses into subrecords
 * depth-first, so each child's caption and table follow its parent's.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import com.trolltech.qt.core.QCoreApplication;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.qtclient.lims.contentView.QLimsValueFormatter;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.jdom2.Element;

public class QtPDFsectionLimsInsert implements LabstoryQtPDFsection {
	@Override
	public Element sectionToHTML(Client cl, LabstoryDocument doc, DocumentObject rob, LabstoryQtPDF output) throws Exception {
		Element root=new Element("p");
		DocumentObjectLimsInsertRecords ob=(DocumentObjectLimsInsertRecords)rob;

		LimsTableManager mgr=LimsTableManagerBase.getBaseInstance(cl);
		
		Map<LimsTableReference, DocumentObjectLimsTableDeclaration> allTableMap=mgr.getTableDeclarations();

		for(LimsTableRecord record:ob.records) {
			recurseAddTable(allTableMap, record, root);
		}
		
		return root;
	}

	/**
	 * Appends to root rather than returning, so every record at every depth ends up as a sibling
	 * in the same paragraph.
	 */
	private void recurseAddTable(Map<LimsTableReference, DocumentObjectLimsTableDeclaration> allTableMap, LimsTableRecord record, Element root) {
		DocumentObjectLimsTableDeclaration tableDecl=allTableMap.get(record.instanceForTable);

		Element esmall=new Element("small");
		esmall.setText(QCoreApplication.translate("qtpdf", "Insert into LIMS table")+": "+record.instanceForTable);
		root.addContent(esmall);

		//Create the table
		List<LimsAttributeID> attrList;
		// Without a declaration for the record's table, the attribute order falls back to the
		// record's own value keys, in whatever order that map's keySet yields.
		if(tableDecl!=null)
			attrList=tableDecl.getAttributeList();
		else
			attrList=new LinkedList<LimsAttributeID>(record.valueTable.keySet());
		
		Element eTable=new Element("table");
		// The table is attached before its rows are filled; the two line breaks separate it from
		// the next caption.
		root.addContent(eTable);
		root.addContent(new Element("br"));
		root.addContent(new Element("br"));
		for(LimsAttributeID id:attrList) {
			String longName;
			// A declared table may still lack an entry for an attribute, in which case the short
			// name is shown.
			if(tableDecl!=null && tableDecl.getAttribute(id)!=null)
				longName=tableDecl.getAttribute(id).longName;
			else
				longName=id.getShortName();

			// An attribute listed in the declaration but missing from the record passes null to
			// the formatter, since Map.get returns null for an absent key.
			String formattedValue=QLimsValueFormatter.formatValue(record.valueTable.get(id));

			LabstoryQtPDF.makeTableRow(eTable,longName, formattedValue);
		}
		for(LimsTableRecord subrec:record.subrecord) {
			recurseAddTable(allTableMap, subrec, root);
		}
	}
}
