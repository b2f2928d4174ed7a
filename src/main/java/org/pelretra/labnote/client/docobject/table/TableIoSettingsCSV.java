package org.pelretra.labnote.client.docobject.table;

/**
 * How a table is read from or written to CSV text.
 */
public class TableIoSettingsCSV {
	public char separatorCharacter=',';
	/** entries are enclosed in "" */
	public boolean useCitationMarks=true;
	/** the first row holds the column names */
	public boolean hasColNames=false;
	/** the first column holds the row names */
	public boolean hasRowNames=false;
}
