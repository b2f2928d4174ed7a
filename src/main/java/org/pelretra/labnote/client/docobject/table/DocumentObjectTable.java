/*
 * Keeps a grid of attribute values with named rows and columns as a document object. The name
 * lists set the size, and cells holds one list per row with one value per column. Inserting and
 * removing keep automatic names ("1","2",...) numbered in order. Tuples store the names and the
 * cells flat, while older tuples that hold CSV content are read through TableIoCSV. The nested
 * merger combines two edited copies against their common root, cell by cell.
 */
package org.pelretra.labnote.client.docobject.table;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.merging.DocumentMerging3way;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.merging.MergeException;
import org.pelretra.labnote.client.merging.MergeReport;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.testing.LabstoryTestUtil;

public class DocumentObjectTable extends DocumentObject implements Serializable {
	/**
	 * Merges two edited tables against their shared root through DocumentMerging3way.mergeFields:
	 * first the row and column counts, then each cell, then the row and column names, all with the
	 * given report.
	 */
	private static class DocumentObjectMergerTable extends	DocumentObjectMerger<DocumentObjectTable> {
		@Override
		public DocumentObject merge(MergeReport report, DocumentObjectTable a,
				DocumentObjectTable b, DocumentObjectTable root) throws MergeException {
			// The merged counts set the size of the result, and the loops below fill each position
			// from whichever inputs are large enough to have it.
			int numColumns = DocumentMerging3way.mergeFields(report, "#columns", a.getNumColumns(), b.getNumColumns(), root.getNumColumns());
			int numRows = DocumentMerging3way.mergeFields(report, "#rows", a.getNumRows(), b.getNumRows(), root.getNumRows());
			
			//Merge contents
			DocumentObjectTable mergeOb=new DocumentObjectTable();
			// allocateTable gives every cell an empty text value, so a cell that no input covers
			// stays empty.
			mergeOb.allocateTable(numRows, numColumns);
			for(int row=0;row<numRows;row++)
				for(int column=0;column<numColumns;column++){
					// If both sides have the cell, it is merged three-way. If only one side has
					// it, that side's value is kept. If neither has it, root's value is used, or the
					// empty cell is kept when root lacks it too.
					if(inRange(a,row,column)){
						// root.getData returns null when root lacks the cell, so mergeFields then
						// gets null as the base value.
						if(inRange(b,row,column))
							mergeOb.setData(row, column, DocumentMerging3way.mergeFields(report, "cell value", a.getData(row, column), b.getData(row, column), root.getData(row,column)));
						else
							mergeOb.setData(row, column, a.getData(row, column));
					}else{
						if(inRange(b,row,column))
							mergeOb.setData(row, column, b.getData(row, column));
						else if(inRange(root,row,column))
							mergeOb.setData(row, column, root.getData(row, column));
					}
				}
			
			//Merge headers
			for(int row=0; row<numRows; row++){
				// Row names follow the same rules as cells, with null as the base when root has no
				// such row.
				if(row<a.getNumRows()){
					if(row<b.getNumRows())
						mergeOb.setRowName(row, DocumentMerging3way.mergeFields(report, "row name", a.getRowName(row), b.getRowName(row), row<root.getNumRows() ? root.getRowName(row) : null));
					else
						mergeOb.setRowName(row, a.getRowName(row));
				} else {
					if(row<b.getNumRows())
						mergeOb.setRowName(row, b.getRowName(row));
					else
						mergeOb.setRowName(row, root.getRowName(row));
				}
			}
			for(int col=0; col<numColumns; col++){
				if(col<a.getNumColumns()){
					if(col<b.getNumColumns())
						mergeOb.setColumnName(col, DocumentMerging3way.mergeFields(report, "column name", a.getColName(col), b.getColName(col), col<root.getNumColumns() ? root.getColName(col) : null));
					else
						mergeOb.setColumnName(col, a.getColName(col));
				} else {
					if(col<b.getNumColumns())
						mergeOb.setColumnName(col, b.getColName(col));
					else
						mergeOb.setColumnName(col, root.getColName(col));
				}
			}
			
			return mergeOb;
		}

		/**
		 * Only the upper bounds are checked, because the callers pass indices from 0 upward.
		 */
		boolean inRange(DocumentObjectTable t,int row,int col){
			if(row<t.getNumRows() && col<t.getNumColumns())
				return true;
			else
				return false;
		}
		
	}
	
	/** Data in the cells: lookup as cells[row][col] */
	private ArrayList<ArrayList<LimsAttributeValue>> cells=new ArrayList<ArrayList<LimsAttributeValue>>();
	/**
	 * getNumRows and getNumColumns are the sizes of these name lists, so the lists must change in
	 * step with cells.
	 */
	private ArrayList<String> rowNames=new ArrayList<String>();
	private ArrayList<String> colNames=new ArrayList<String>();
	
	
	/**
	 * Settings for tuples that carry the table as one text block: quoted, tab-separated fields
	 * with a header line and a leading row-name column.
	 */
	private TableIoSettingsCSV getCSVsettings(){
		TableIoSettingsCSV settings=new TableIoSettingsCSV();
		settings.useCitationMarks=true;
		settings.hasColNames=true;
		settings.hasRowNames=true;
		settings.separatorCharacter='\t';
		return settings;
	}
	
	@Override
	public void fromTuple(TupleFormat tf) {
		// A tuple without content uses the tagged layout written by toTuple. Element 0 of each
		// sub-tuple is its tag, so reading starts at index 1.
		if(tf.findTuple("content")==null) {
			System.out.println(tf.toString());
			clearContent();
			TupleFormat tfCols=tf.findTuple("colnames");
			for(int i=1;i<tfCols.numElement();i++)
				colNames.add(tfCols.getString(i));
			TupleFormat tfRows=tf.findTuple("rownames");
			for(int i=1;i<tfRows.numElement();i++)
				rowNames.add(tfRows.getString(i));
			
			int nrow=rowNames.size();
			int ncol=colNames.size();
			TupleFormat tfData=tf.findTuple("cells");
			int pos=1;
			cells=new ArrayList<ArrayList<LimsAttributeValue>>(nrow);
			// After the tag, cells are stored row by row, so a 2x3 table needs 7 elements. On any
			// other count the names are dropped and the table is left empty.
			if(tfData==null || tfData.numElement()!=(1+nrow*ncol)){
				System.err.println("Corrupt table object "+tfData);
				colNames=new ArrayList<String>();
				rowNames=new ArrayList<String>();
				return;
			}
			
			for(int curRow=0;curRow<nrow;curRow++){
				ArrayList<LimsAttributeValue> row=new ArrayList<LimsAttributeValue>(ncol);
				cells.add(row);
				for(int curCol=0;curCol<ncol;curCol++){
					// A plain string becomes a text value, and anything else is read as an
					// attribute tuple.
					Object o=tfData.getUntyped(pos);
					LimsAttributeValue val;
					if(o instanceof String)
						val=new LimsAttributeValueText((String)o);
					else
						val=LimsAttributeType.fromTuple((TupleFormat)o);
					row.add(val);
					pos++;
				}
			}
		} else {
			//Import the table in the traditional way
			String csv=tf.findTuple("content").getString(1);
			try {
				// importCSV calls setTable only after parsing, so on a parse error the exception
				// is printed and the table keeps its earlier content.
				TableIoCSV.importCSV(this, csv, getCSVsettings());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void toTuple(TupleFormat tf) {
		//One tuple with all column names, one with all row names, one with all cells
		TupleFormat tfCols=new TupleFormat();
		tfCols.addElement("colnames");
		for(String c:colNames)
			tfCols.addElement(c);
		
		TupleFormat tfRows=new TupleFormat();
		tfRows.addElement("rownames");
		for(String r:rowNames)
			tfRows.addElement(r);
		
		TupleFormat tfData=new TupleFormat();
		tfData.addElement("cells");
		for(int curRow=0;curRow<getNumRows();curRow++)
			for(int curCol=0;curCol<getNumColumns();curCol++) {
				LimsAttributeValue val=getData(curRow, curCol);
				// Text values are written as bare strings, which fromTuple reads back as text
				// values. Other values become nested tuples.
				if(val instanceof LimsAttributeValueText)
					tfData.addElement(((LimsAttributeValueText)val).getValue());
				else
					tfData.addElement(LimsAttributeType.toTuple(val));
			}
		
		tf.addElement(tfCols);
		tf.addElement(tfRows);
		tf.addElement(tfData);
	}

	public DocumentObjectTable() {
		//Start with two empty rows and three empty columns
		insertRows(0, 2);
		insertColumns(0, 3);
	}

	/**
	 * True when the names read "1","2",... in order, and also for an empty list. For example,
	 * ["1","3"] fails at the second entry.
	 */
	private static boolean isSeries(ArrayList<String> list) {
		int i=1;
		for(String s:list) { 
			if(!s.equals(""+i))
				return false;
			i++;
		}
		return true;
	}

	/**
	 * Rewrites the list as "1".."n" and keeps its length.
	 */
	private static void fillSeries(ArrayList<String> list) {
		int cnt=list.size();
		list.clear();
		int num=1;
		for(int i=0;i<cnt;i++){ 
			list.add(Integer.toString(num));
			num++;
		}
	}

	public int getNumRows() {
		return rowNames.size();
	}
	public int getNumColumns() {
		return colNames.size();
	}

	
	public void insertRows(int index, int count) {
		if(index<0 || index>getNumRows())
			throw new RuntimeException("Bad index");

		// The series check runs before any insert. New rows get the index as a placeholder name
		// and one empty text cell per column. If the names were a series, the list is then
		// renumbered, so inserting at 1 into "1","2" gives "1","2","3".
		boolean isSeries=isSeries(rowNames);
		for(int n=0;n<count;n++){
			rowNames.add(index, ""+index);
			
			ArrayList<LimsAttributeValue> newrow=new ArrayList<LimsAttributeValue>();
			for(int i=0;i<getNumColumns();i++)
				newrow.add(new LimsAttributeValueText(""));
			cells.add(index, newrow);
		}
		if(isSeries)
			fillSeries(rowNames);
	}

	public void insertColumns(int index, int count) {
		if(index<0 || index>getNumColumns())
			throw new RuntimeException("Bad index");
		
		// Same as for rows: placeholder names, one empty cell added to each row, then renumbering
		// if the names were a series.
		boolean isSeries=isSeries(colNames);
		
		for(int n=0;n<count;n++){
			colNames.add(index, ""+index);
			
			for(ArrayList<LimsAttributeValue> row:cells){
				row.add(index, new LimsAttributeValueText(""));
			}
		}
		if(isSeries)
			fillSeries(colNames);
	}

	public LimsAttributeValue getData(int row, int column) {
		// An out-of-range read returns null instead of throwing, and the merger relies on this for
		// root cells.
		if(row<0 || column<0 || row>=getNumRows() || column>=getNumColumns())
			return null;
		
		return cells.get(row).get(column);
	}

	public void setData(int row, int column, LimsAttributeValue s) {
		if(row<0 || row>=getNumRows() || column<0 || column>=getNumColumns())
			throw new RuntimeException("Index out of range ("+row+","+column+") vs ("+getNumRows()+","+getNumColumns()+")");
		ArrayList<LimsAttributeValue> arr=cells.get(row);
		// Removing and then adding at the same index replaces the value and keeps the row length.
		arr.remove(column);
		arr.add(column, s);
	}

	/**
	 * The index must lie in 0..getNumColumns()-1, because the list throws otherwise.
	 */
	public void setColumnName(int index, String string) {
		colNames.remove(index);
		colNames.add(index, string);
	}
	
	public void setRowName(int index, String string) {
		// An out-of-range index is ignored without error.
		if(rowWithinRange(index)){
			rowNames.remove(index);
			rowNames.add(index, string);
		}
	}

	
	
	
	private boolean columnWithinRange(int index) {
		if(index<0 || index>=getNumColumns())
			return false;
		return true;
	}

	private boolean rowWithinRange(int index) {
		if(index<0 || index>=getNumRows())
			return false;
		return true;
	}

	
	
	/**
	 * Removes count columns, always at index because later columns shift down. Removals past the
	 * end are skipped, so removeColumn(1,5) on 3 columns removes two.
	 */
	public void removeColumn(int index, int count) {
		boolean isSeries=isSeries(colNames);
		
		for(int i=0;i<count;i++){
			if(columnWithinRange(index)){
				colNames.remove(index);
				
				for(ArrayList<LimsAttributeValue> row:cells){
					row.remove(index);
				}
			}
		}		

		if(isSeries)
			fillSeries(colNames);
	}

	/**
	 * Same as removeColumn: rows are removed at the same index, and out-of-range removals are
	 * skipped.
	 */
	public void removeRow(int index, int count) {
		boolean isSeries=isSeries(rowNames);

		for(int i=0;i<count;i++){
			if(rowWithinRange(index)){
				cells.remove(index);
				rowNames.remove(index);
			}
		}		
		if(isSeries)
			fillSeries(rowNames);
	}

	public void clearContent() {
		rowNames.clear();
		colNames.clear();
		cells.clear();
	}

	/**
	 * Replaces all content with a numRows x numCols grid of empty text cells, with names numbered
	 * from "1".
	 */
	public void allocateTable(int numRows, int numCols) {
		clearContent();
		for(int i=0;i<numRows;i++)
			rowNames.add(""+(i+1));
		for(int i=0;i<numCols;i++)
			colNames.add(""+(i+1));
		for(int i=0;i<numRows;i++){
			ArrayList<LimsAttributeValue> onerow=new ArrayList<LimsAttributeValue>(numCols);
			for(int j=0;j<numCols;j++)
				onerow.add(new LimsAttributeValueText(""));
			cells.add(onerow);
		}
	}
	
	/**
	 * Builds the table from parsed lines and changes the given lists. Short rows are padded with
	 * "" to the longest, and the header line and each leading row name are taken off when present.
	 */
	public void setTable(LinkedList<LinkedList<String>> rows, boolean hasRowNames, boolean hasColNames) {
		clearContent();

		int maxCol=0;
		for(List<String> r:rows){
			if(r.size()>maxCol)
				maxCol=r.size();
		}
		for(List<String> r:rows){
			while(r.size()<maxCol)
				r.add("");
		}

		if(!hasColNames || rows.isEmpty()){
			// Generated column names start at "0", one per data column. With row names, 3 fields
			// per line give "0","1".
			for(int i=0;i<(hasRowNames && maxCol>0 ? maxCol-1 : maxCol);i++)
				colNames.add(""+i);
		} else {
			LinkedList<String> names=rows.removeFirst();
			if(hasRowNames)
				names.removeFirst();
			colNames.addAll(names);
		}
		
		// Rows are named "0","1",... when row names are not expected, when there are no rows, or
		// when the first row has no field left.
		if(!hasRowNames || rows.isEmpty() || rows.getFirst().isEmpty()){
			int numRow=rows.size();
			for(int i=0;i<numRow;i++)
				rowNames.add(""+i);
		} else {
			for(LinkedList<String> r:rows){
				rowNames.add(r.removeFirst());
			}
		}
		
		for(List<String> r:rows){
			ArrayList<LimsAttributeValue> newrow=new ArrayList<LimsAttributeValue>();
			for(String s:r)
				newrow.add(new LimsAttributeValueText(s));
			cells.add(newrow);
		}
	}

	public String getColName(int col) {
		return colNames.get(col);
	}

	public String getRowName(int row) {
		return rowNames.get(row);
	}

	
	
	@Override
	public void getSearchFullText(StringBuilder sb) {
		// Each cell's text form is followed by a space, row by row.
		for(int i=0;i<getNumRows();i++)
			for(int j=0;j<getNumColumns();j++){
				sb.append(getData(i, j));
				sb.append(" ");
			}
	}

	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return new DocumentObjectMergerTable();
	}

	public List<String> getColNames() {
		// Read-only views, which still reflect later changes to the table.
		return Collections.unmodifiableList(this.colNames);
	}
	
	public List<String> getRowNames() {
		return Collections.unmodifiableList(this.rowNames);
	}
	
	
	@Override
	public void getBlobReferences(Set<BlobID> refs) {
		
	}

	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		// Sizes range over 1-20 rows and 1-50 columns, so there is always a cell to fill.
		allocateTable(1+(int)(Math.random()*20),1+(int)(Math.random()*50));
		// The 1000 writes may hit the same cell again, and cells that are never written stay
		// empty.
		for(int i=0;i<1000;i++) {
			int row=(int)(Math.random()*getNumRows());
			int col=(int)(Math.random()*getNumColumns());
			setData(row, col, new LimsAttributeValueText(LabstoryTestUtil.randomString(20)));
		}
	}
	

	@Override
	public boolean equals(Object obj) {
		if(!documentObjectEquals(obj))
			return false;
		
		DocumentObjectTable o=(DocumentObjectTable)obj;
		
		// Sizes are compared first, then names, then every cell. With equal sizes, getData never
		// returns null in the cell loop.
		if(getNumColumns()!=o.getNumColumns())
			return false;
		if(getNumRows()!=o.getNumRows())
			return false;
		
		if(!rowNames.equals(o.rowNames))
			return false;
		if(!colNames.equals(o.colNames))
			return false;

		for(int row=0; row<getNumRows(); row++){
			for(int col=0; col<getNumColumns(); col++){
				if(!getData(row, col).equals(o.getData(row, col)))
					return false;
			}
		}

		return true;
	}

	/**
	 * Returns -1 when no column has that name, and the first match when names repeat.
	 */
	public int getIndexOfColumn(String n) {
		return colNames.indexOf(n);
	}
}
