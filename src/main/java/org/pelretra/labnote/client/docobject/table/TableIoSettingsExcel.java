package org.pelretra.labnote.client.docobject.table;

/**
 * How a table is read from an Excel workbook.
 */
public class TableIoSettingsExcel {
	/** index of the sheet to read, in workbook order */
	public int sheetNum=0;
	/** drop rows and columns that hold no content */
	public boolean removeEmpty=true;
	/** the first row holds the column names */
	public boolean hasColNames=false;
	/** the first column holds the row names */
	public boolean hasRowNames=false;
}
