/*
 * Renders a LIMS table declaration: a bold translated heading with the table name, a table with
 * one row per declared attribute, then one paragraph per primary key and one per foreign key.
 * Attribute rows come from makeTableAttrRow, which nests a second table of the attribute's
 * properties built with makeTableRow. Foreign keys show their source columns and a rightwards
 * arrow, then after a line break the referenced table with its target columns.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import com.trolltech.qt.core.QCoreApplication;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsPrimaryKey;
import org.pelretra.labnote.qtclient.lims.contentView.QLimsValueFormatter;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.jdom2.Element;

public class QtPDFsectionLimsTableDeclaration implements LabstoryQtPDFsection {
	@Override
	public Element sectionToHTML(Client cl, LabstoryDocument doc, DocumentObject rob, LabstoryQtPDF output) throws Exception {
		Element root=new Element("p");
		DocumentObjectLimsTableDeclaration ob=(DocumentObjectLimsTableDeclaration)rob;
		
		root.addContent(LabstoryQtPDF.withBold(QCoreApplication.translate("qtpdf", "Declaration of LIMS table")+": "+ob.name));
		
		Element eTable=new Element("table");
		root.addContent(eTable);
		
		for(LimsAttributeID id:ob.getAttributeList()) {
			// getAttribute must return a declaration for every ID in the attribute list, since
			// makeTableAttrRow dereferences it.
			makeTableAttrRow(eTable,id,ob.getAttribute(id));
		}
		for(LimsPrimaryKey pkey:ob.primaryKeys) {
			Element ep=new Element("p");
			root.addContent(ep);
			ep.addContent("Primary key ("+LabnoteUtil.commaSeparateLowlevel(pkey.getFromKeys())+")");
		}
		for(LimsForeignKey fkey:ob.foreignKeys) {
			Element ep=new Element("p");
			root.addContent(ep);
			// The escape is the Unicode rightwards arrow.
			ep.addContent("Foreign key ("+LabnoteUtil.commaSeparateLowlevel(fkey.getFromKeys())+") \u2192");
			ep.addContent(new Element("br"));
			ep.addContent(fkey.getReferencedTable().toString()+" ("+LabnoteUtil.commaSeparateLowlevel(fkey.getToKeys())+")");
		}
		
		return root;
	}

	
	/**
	 * Builds one row whose left cell holds the attribute ID in bold, vertically centred, and whose
	 * right cell holds a nested table of properties followed by a line break. attrDecl and its
	 * type must be non-null because both are dereferenced.
	 */
	public static void makeTableAttrRow(Element root, LimsAttributeID attrId, LimsAttributeDeclaration attrDecl) {
		Element tr=new Element("tr");
		Element td1=new Element("td");
		td1.setAttribute("valign", "middle"); 
		td1.addContent(LabstoryQtPDF.withBold(attrId.toString()));
		Element td2=new Element("td");
		Element etable=new Element("table");
		td2.addContent(etable);
		td2.addContent(new Element("br"));

		makeTableRow(etable, "Long name:", attrDecl.longName);
		makeTableRow(etable, "Description:", attrDecl.description);
		makeTableRow(etable, "Type:", attrDecl.type.toString());
		// Concatenation with an empty string turns the flag into its text form.
		makeTableRow(etable, "Allow null:", ""+attrDecl.allowNull);
		makeTableRow(etable, "Default value:", QLimsValueFormatter.formatValue(attrDecl.defaultValue));
		
		tr.addContent(td1);
		tr.addContent(td2);
		root.addContent(tr);
	}

	/**
	 * Appends a row with the label in the first cell and the value in the second; here it fills
	 * the nested property table.
	 */
	public static void makeTableRow(Element root, String label, String value) {
		Element tr=new Element("tr");
		Element td1=new Element("td");
		td1.addContent(label);
		Element td2=new Element("td");
		td2.addContent(value);
		tr.addContent(td1);
		tr.addContent(td2);
		root.addContent(tr);
	}

	
}
