package org.pelretra.labnote.client.lims.resultset;

import java.io.IOException;
import java.util.List;

import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

/** A lims result set*/
public interface LimsResultSet{

	/** Build a new result set */
	public void performQuery() throws IOException;

	/** fetch next tuple */
	public boolean next() throws IOException;
	
	/** Get the content of a row */
	public LimsAttributeValue getValue(int colIndex) throws IOException; 
	/**
	 * Declared type of a column, indexed the same way as getValue and getAttribute.
	 */
	public LimsAttributeType getType(int colIndex);
	
	/** Get what originated this row */
	public LimsRecordReference getRecordReference(int colIndex) throws IOException; 

	/**
	 * The SQL-backed sets call this at the start of performQuery, so running a query again
	 * releases the previous result first.
	 */
	public void close() throws IOException;

	/** Return the attribute at given index */
	public LimsAttributeReference getAttribute(int colIndex);

	/** Get the number of columns */
	public int getNumColumns();
	/**
	 * Column references in index order.
	 */
	public List<LimsAttributeReference> getColumns();

	
	/** Get attribute index from its name */
	public int getAttributeIndex(LimsAttributeID shortName);
	
}
