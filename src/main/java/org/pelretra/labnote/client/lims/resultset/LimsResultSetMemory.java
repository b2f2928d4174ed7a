/*
 * Holds a result set in memory as parallel lists of value rows and record-reference rows, with a
 * cursor that next() moves forward. It is filled either by copying another LimsResultSet, which is
 * run, read to its end and closed, or through addRow after the column constructor. performQuery
 * only rewinds the cursor, so the same rows can be read again.
 */
package org.pelretra.labnote.client.lims.resultset;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class LimsResultSetMemory implements LimsResultSet {
	
	private ArrayList<LimsAttributeReference> columns = new ArrayList<LimsAttributeReference>();
	private ArrayList<LimsAttributeType> columnTypes = new ArrayList<LimsAttributeType>();
	private ArrayList<LimsRecordReference[]> recordRefs = new ArrayList<LimsRecordReference[]>();
	private ArrayList<LimsAttributeValue[]> rows = new ArrayList<LimsAttributeValue[]>();
	/**
	 * Starts at -1 so that the first next() lands on row 0. numRows counts every row added, and
	 * next() compares the cursor with it.
	 */
	private int curRow=-1;
	private int numRows;
	
	/** copy a resultset from another resultset */
	public LimsResultSetMemory(LimsResultSet other) throws IOException{
		other.performQuery();
		columns.addAll(other.getColumns());
		for(int i=0;i<columns.size();i++){
			columnTypes.add(other.getType(i));
		}
				
		
		while(other.next()){
			numRows++;
			
			LimsAttributeValue[] row = new LimsAttributeValue[columns.size()];
			for(int i=0;i<row.length;i++){
				row[i] = other.getValue(i);
			}
			rows.add(row);
			
			LimsRecordReference[] rowref = new LimsRecordReference[row.length];
			for(int i=0;i<row.length;i++){
				rowref[i] = other.getRecordReference(i);
			}
			recordRefs.add(rowref);
		}
		other.close();
	}

	/** Create a new result set */
	public LimsResultSetMemory(LinkedList<LimsAttributeReference> columns, LinkedList<LimsAttributeType> types){
		this.columns.addAll(columns);
		columnTypes.addAll(types);
	}

	/** Create an empty result set */
	public LimsResultSetMemory(){
	}

	/** Add a row */
	public void addRow(LimsAttributeValue[] row, LimsRecordReference[] rowRefs){
		rows.add(row);
		recordRefs.add(rowRefs);
		numRows++;
	}

	public void performQuery() throws IOException {
		curRow=-1;
	}

	public boolean next() throws IOException {
		curRow++;
		if(curRow<numRows){
			return true;
		}else{
			return false;
		}
	}

	public LimsAttributeValue getValue(int colIndex) throws IOException {
		LimsAttributeValue[] row = rows.get(curRow);
		return row[colIndex];
	}

	/**
	 * Returns the nearest non-null reference at or to the left of colIndex. With refs [r0, null,
	 * r2], column 1 gives r0 and column 2 gives r2. If there is none, it returns null.
	 */
	public LimsRecordReference getRecordReference(int colIndex) throws IOException {
		LimsRecordReference[] list = recordRefs.get(curRow);
		for(;colIndex>=0;colIndex--){
			if(list[colIndex]!=null){
				return list[colIndex];
			}
		}
		return null;
	}

	public void close() throws IOException {
	}

	public LimsAttributeReference getAttribute(int colIndex) {
		return columns.get(colIndex);
	}

	public int getNumColumns() {
		return columns.size();
	}

	public List<LimsAttributeReference> getColumns() {
		return Collections.unmodifiableList(columns);
	}

	public int getNumRows() {
		return numRows;
	}

	public LimsAttributeType getType(int colIndex) {
		return columnTypes.get(colIndex);
	}

	/**
	 * Matches on attribute ID only, so the first column with that ID wins whatever its table;
	 * returns -1 if none matches.
	 */
	public int getAttributeIndex(LimsAttributeID shortName) {
		for(int i=0;i<columns.size();i++){
			if(columns.get(i).getAttribute().equals(shortName)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sets the cursor directly; the next call to next() moves it to row+1.
	 */
	public void setCurrentRow(int row) {
		curRow = row;
	}


	
}
