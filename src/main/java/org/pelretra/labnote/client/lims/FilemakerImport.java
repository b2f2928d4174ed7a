/*
 * Reads a FileMaker XML export into tableDecl, with one text attribute per METADATA field, and
 * into rows, with one list of values per RESULTSET row. It then copies those rows into a LIMS
 * insert object or a DocumentObjectTable. read has to run first, because the other two methods
 * only copy what it stored. Positions tie it all together: the value at index i of a row belongs
 * to attribute i of the declaration.
 */
package org.pelretra.labnote.client.lims;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeTime;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;

/**
 * Parses XML generated from Filemaker and generates accessors to that data
 *
 */
public class FilemakerImport {

	/**
	 * Each row is an array of values, in increasing column order 
	 */
	public LinkedList< ArrayList<LimsAttributeValue> > rows = new LinkedList< ArrayList<LimsAttributeValue> >();
	
	/**
	 * Translated from rows, and every element of these arrays have the same dimension
	 */
	public DocumentObjectLimsTableDeclaration tableDecl = new DocumentObjectLimsTableDeclaration();
	
		
	public FilemakerImport()
	{}
	
	/**
	 * Appends to rows and tableDecl rather than clearing them first; a JDOM parse error comes out
	 * as an IOException.
	 */
	public void read(File f) throws IOException
	{
		try {
			Document xml = LabnoteUtil.readXML(f);
			Element root = xml.getRootElement();
			
            if (!root.getName().equals("FMPXMLRESULT"))
                throw new IOException("Not a Filemaker XML export - should start with FMPXMLRESULT");
            
            // getChild finds METADATA, RESULTSET and DATA only in this namespace.
            Namespace ns = Namespace.getNamespace("http://www.filemaker.com/fmpxmlresult");
            
            // Prints the top-level element names to standard output; this has no effect on the
            // imported data.
            for (Element e : root.getChildren())
            {
            	System.out.println(e.getName());
            }
            
            Element eMetadata = root.getChild("METADATA",ns);
            System.out.println(eMetadata.getName());

        	//read metadata
        	for (Element eField : eMetadata.getChildren())
        	{
        		// Every field is declared as text here, whatever its FileMaker type.
        		LimsAttributeDeclaration decl = new LimsAttributeDeclaration();
        		decl.longName = eField.getAttributeValue("NAME");
        		//TODO: Check what the "EMPTYOK" parameter means, can it be a different value?  Not within Document model ... skip it for now
        		decl.type = LimsAttributeTypeText.getInstance(); //TODO: Handle other types of data
        		// The short name keeps only ASCII letters and digits, so "Sample No." becomes
        		// "SampleNo", and "Sample-No" becomes "SampleNo" too.
        		StringBuilder sb = new StringBuilder();
        		for (char c : decl.longName.toCharArray())
        			if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".indexOf(c) != -1)
        				sb.append(c);
        		String shortName = sb.toString(); 
        		tableDecl.putAttribute(new LimsAttributeID(shortName), decl);
        	}
        	
        	// read data fields
        	Element eFields = root.getChild("RESULTSET",ns);
        	// Each ROW gives one list; colIndex counts its COL children so that each value lines
        	// up with the field declared at the same position.
        	for(Element eRow : eFields.getChildren())
        	{
        		int colIndex = 0;
        		ArrayList<LimsAttributeValue> onerow = new ArrayList<LimsAttributeValue>();
        		
        		for(Element eCol : eRow.getChildren())
        		{
            		Element eData = eCol.getChild("DATA",ns); //TODO: Check duplicate tags
            		String rawdata =eData.getText(); 
            		
            		LimsAttributeValue limsvalue;
            		// The declaration is found by position, not by name.
            		LimsAttributeDeclaration decl = tableDecl.getAttribute(colIndex);
            		// In the decimal branch, an empty string or "Empty" gives null, "3.50" gives a
            		// decimal 3.50, and "n/a" falls back to a text value and is reported on
            		// standard error.
            		if (decl.type.equals(LimsAttributeTypeDecimal.getInstance())) {
            			if (!rawdata.equals("") && !rawdata.equals("Empty"))
	            			try {
	            				limsvalue = new LimsAttributeValueDecimal(new BigDecimal(rawdata));
	            			} catch (Exception e) {
	            				limsvalue = new LimsAttributeValueText(rawdata);
	            				System.err.println("Failed to take as decimal: "+rawdata+" for attr "+tableDecl.getAttributeList().get(colIndex));
	            			}
            			else
            				limsvalue = null;
            		}
            		else if (decl.type.equals(LimsAttributeTypeTime.getInstance()))
            			limsvalue = new LimsAttributeValueText(rawdata);
            		else if (decl.type.equals(LimsAttributeTypeText.getInstance()))
            			limsvalue = new LimsAttributeValueText(rawdata);
            		else throw new RuntimeException("");
            		
            		// Null is still added so that later columns keep their positions.
            		onerow.add(limsvalue);
            		colIndex++;
        		}
        		rows.add(onerow);
        	}
			
		} catch (JDOMException e) {
            throw new IOException(e);
        } 
	}
	
	
	/**
	 * Uses the tableDecl parameter, not the field, to pick columns by position, so the parameter's
	 * attribute order must match the export's column order and each row needs at least that many
	 * values.
	 */
	public void toInsertObject(DocumentObjectLimsInsertRecords insertObject, LimsTableReference tableRef, DocumentObjectLimsTableDeclaration tableDecl)
	{
		for (ArrayList<LimsAttributeValue> row : rows)
		{
			// One record for each imported row, all tied to the same tableRef.
			LimsTableRecord rec = new LimsTableRecord();
			rec.instanceForTable = tableRef;

			for (int col = 0; col < tableDecl.getNumAttributes(); col++)
			{
				LimsAttributeDeclaration oneAttrDecl = tableDecl.getAttribute(col);
				LimsAttributeID attrID = tableDecl.getAttributeList().get(col);
				//only put those columns from filemaker that have a corresponding table declaration in tableDecl 
				if (tableDecl.getAttributeList().contains(attrID))
					rec.valueTable.put(attrID, row.get(col));
			}

			insertObject.records.add(rec);
		}
	}

	/**
	 * Sizes the table to rows by attributes, names each column after an attribute's short name,
	 * then copies every value, nulls included, to the same row and column.
	 */
	public void toTable(DocumentObjectTable o)
	{
		o.allocateTable(rows.size(), tableDecl.getNumAttributes());

		for (int col = 0; col < tableDecl.getNumAttributes(); col++)
			o.setColumnName(col, tableDecl.getAttributeList().get(col).getShortName());

		for (int rowi = 0; rowi < rows.size(); rowi++)
		{
			ArrayList<LimsAttributeValue> row = rows.get(rowi);
			for (int col = 0; col < tableDecl.getNumAttributes(); col++)
			{
				o.setData(rowi, col, row.get(col));
			}
		}
	}
}
