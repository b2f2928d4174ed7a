package org.pelretra.labnote.client.docobject.table;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.NotOfficeXmlFileException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class TableIoExcel {

	/**
	 * Chooses the POI workbook by file extension, ignoring case: .xls uses HSSF and .xlsx uses
	 * XSSF. Any other extension throws IOException, whatever the file contains.
	 */
	private static Workbook openExcel(File filename) throws IOException {
		Workbook workbook;
		if(filename.getName().toLowerCase().endsWith(".xls")) {
			FileInputStream in=new FileInputStream(filename);
			try {
				workbook=new HSSFWorkbook(in);
			} finally {
				in.close();
			}
		} else if(filename.getName().toLowerCase().endsWith(".xlsx")) {
			FileInputStream in=new FileInputStream(filename);
			try {
				workbook=new XSSFWorkbook(in);
			} catch(NotOfficeXmlFileException e) {
				throw new IOException(e.getMessage(), e);
			} finally {
				in.close();
			}
		} else {
			throw new IOException("File format not recognized");
		}
		return workbook;
	}

	/**
	 * Names come back in workbook order, so a name's list index is the sheetNum that importExcel
	 * expects.
	 */
	public static LinkedList<String> getSheetNames(File filename) throws IOException {
		Workbook wb=openExcel(filename);
		int num=wb.getNumberOfSheets();
		LinkedList<String> names=new LinkedList<String>();
		for(int i=0;i<num;i++) {
			names.add(wb.getSheetName(i));
		}
		return names;
	}
	
	/**
	 * Remove empty rows and columns from list of lists
	 */
	private static void removeEmptyRowCols(LinkedList<LinkedList<String>> rows) {
		//Remove empty rows
		for(int rowIndex=0;rowIndex<rows.size();rowIndex++) {
			LinkedList<String> row=rows.get(rowIndex);
			// A row counts as empty when every cell is ""; a row with no cells at all is empty
			// too.
			boolean empty=true;
			for(String s:row) {
				if(!s.equals("")) {
					empty=false;
					break;
				}
			}
			if(empty) {
				rows.remove(rowIndex);
				// Step back so the row that shifted into this index is checked as well.
				rowIndex--;
			}
		}

		//Remove cols
		if(!rows.isEmpty()) {
			//Rows may differ in length; size by the longest one
			int numCols=0;
			for(LinkedList<String> row:rows) {
				numCols=Math.max(numCols, row.size());
			}
			// Sized by the longest row, so no column index read below can overflow the array.
			boolean[] colHasContent=new boolean[numCols];
			
			//Find columns with content
			for(LinkedList<String> row:rows) {
				int curCol=0;
				for(String s:row) {
					if(!s.equals("")) {
						colHasContent[curCol]=true;
					}
					curCol++;
				}
			}
			for(boolean hasContent:colHasContent) {
				System.out.println("---- "+hasContent);
			}
			
			//Remove columns
			for(LinkedList<String> row:rows) {
				// Columns are removed from the right so that removals do not shift columns still
				// to be checked; rows too short to have column i are skipped.
				for(int i=colHasContent.length-1;i>=0;i--) {
					if(!colHasContent[i] && row.size()>i) {
						row.remove(i);
					}
				}
			}
			

		}
	}

	public static void importExcel(DocumentObjectTable table, File filename, TableIoSettingsExcel settings) throws IOException {
		
		LinkedList<LinkedList<String>> rows=new LinkedList<LinkedList<String>>();
		
		//Open file
		Workbook wb=openExcel(filename);
		
		//Get the sheet
		Sheet sheet=wb.getSheetAt(settings.sheetNum);
		
		// English locale with no grouping gives the same text on any system: 1234.5 becomes
		// "1234.5", 2.0 becomes "2", and 0.12345 stays "0.12345", as every fraction digit the
		// double holds is kept.
		NumberFormat nf=NumberFormat.getInstance(Locale.ENGLISH);
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(Integer.MAX_VALUE);
		
		//Enumerate all rows
		for(int rowi=0;rowi<=sheet.getLastRowNum();rowi++) {
			// getLastRowNum is the index of the last row, hence <=. Rows with no stored data come
			// back null and are added as empty lists, so list positions match sheet row numbers.
			Row excelRow=sheet.getRow(rowi);
			
			//Enumerate all cells
			LinkedList<String> convertedRow=new LinkedList<String>();
			if(excelRow!=null) {
				// getLastCellNum is one past the last cell index, hence <. Gaps inside a row
				// return null and become "".
				for(int coli=0;coli<excelRow.getLastCellNum();coli++) {
					Cell c=excelRow.getCell(coli);
					
					String value;
					if(c==null) {
						value="";
					} else if(c.getCellType()==Cell.CELL_TYPE_STRING) {
						//Cell is a textual item
						String s=c.getRichStringCellValue().getString();
						value=s;
					} else if(c.getCellType()==Cell.CELL_TYPE_NUMERIC) {
						//Cell is a numeric item
						double numeric=c.getNumericCellValue();
						
						value=nf.format(numeric);
					} else if(c.getCellType()==Cell.CELL_TYPE_BLANK) {
						//Cell is empty
						value="";
					} else if(c.getCellType()==Cell.CELL_TYPE_BOOLEAN) {
						//Cell is a boolean
						boolean bool=c.getBooleanCellValue();
						if(bool) {
							value="true";
						} else {
							value="false";
						}
					} else if(c.getCellType()==Cell.CELL_TYPE_FORMULA) {
						//Cell is a formula
						String form=c.getCellFormula();
						// The formula text is stored, not its computed result.
						value=form;
					} else {
						value="unknown cell type: "+c.getCellType();
					}
					
					convertedRow.add(value);
				}
			}
			
			rows.add(convertedRow);
		}
		
		//Remove empty rows and columns
		if(settings.removeEmpty) {
			removeEmptyRowCols(rows);
		}
		
		table.setTable(rows, settings.hasRowNames, settings.hasColNames);
	}
	
}
