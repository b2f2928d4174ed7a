/*
 * Renders a user table object as a bordered HTML table under a bold "Table name:" heading. The
 * first row holds an empty corner cell and one gray header cell per column; each later row starts
 * with a gray header cell for its row name, then one data cell per column with the value formatted
 * by QLimsValueFormatter. Example: 2 rows and 3 columns give 3 tr elements of 4 cells each.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.lims.contentView.QLimsValueFormatter;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.jdom2.Element;

public class QtPDFsectionTable implements LabstoryQtPDFsection {
	@Override
	public Element sectionToHTML(Client cl, LabstoryDocument doc, DocumentObject rob, LabstoryQtPDF output) throws Exception {
		DocumentObjectTable ob=(DocumentObjectTable)rob;

		// The table itself gets this border style, header cells add a gray background, and data
		// cells carry no style.
		String totstyle="border: solid 1px; border-color: gray; border-style: outset; border-collapse: collapse;";
		String styleTH=totstyle+"background-color: gray;";
		
		Element eTable=new Element("table");
		eTable.setAttribute("style",totstyle);
		Element root=new Element("p");
		root.addContent(LabstoryQtPDF.withBold("Table name: "+ob.name));
		root.addContent(new Element("br"));
		root.addContent(eTable);
		root.addContent(new Element("br"));

		//Table first row
		Element eFirstRow=new Element("tr");
		eTable.addContent(eFirstRow);
		// The corner cell keeps the column headers aligned above the data, since every later row
		// starts with its row-name cell.
		eFirstRow.addContent(new Element("th")); //empty placeholder on top of the row names
		// With zero columns the header row holds only the corner cell.
		for(int i=0; i<ob.getNumColumns(); i++) {
			Element eTH=new Element("th");
			eTH.addContent(ob.getColName(i));
			eFirstRow.addContent(eTH);
			eTH.setAttribute("style", styleTH);
		}
		//Table other rows
		for(int curRow=0; curRow<ob.getNumRows(); curRow++) {
			Element eRow=new Element("tr");
			eTable.addContent(eRow);

			Element eTHfirst=new Element("th");
			eTHfirst.addContent(ob.getRowName(curRow));
			eRow.addContent(eTHfirst);
			eTHfirst.setAttribute("style", styleTH);
			
			for(int curCol=0; curCol<ob.getNumColumns(); curCol++) {
				Element eTD=new Element("td");
				eTD.addContent(QLimsValueFormatter.formatValue(ob.getData(curRow, curCol)));
				eRow.addContent(eTD);
			}
		}

		
		return root;
	}
}
