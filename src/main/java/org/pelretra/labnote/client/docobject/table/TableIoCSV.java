package org.pelretra.labnote.client.docobject.table;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;

public class TableIoCSV {


	/**
	 * Export a table to a CSV-like format
	 */
	public static String exportCSV(DocumentObjectTable table, TableIoSettingsCSV settings){
		StringBuilder sb=new StringBuilder();

		//Add all column names
		if(settings.hasColNames){
			boolean first=true;
			// The empty corner cell keeps the column names aligned over the data columns
			// when row names lead each line.
			if(settings.hasRowNames){
				if(settings.useCitationMarks)
					sb.append("\"\"");
				first=false;
			}

			for(String s:table.getColNames()){
				if(!first)
					sb.append(settings.separatorCharacter);
				first=false;
				if(settings.useCitationMarks)
					sb.append('"');
				sb.append(escape(s, settings));
				if(settings.useCitationMarks)
					sb.append('"');
			}
			sb.append("\n");
		}
		
		for(int row=0;row<table.getNumRows();row++){
			boolean first=true;
			if(settings.hasRowNames){
				if(settings.useCitationMarks)
					sb.append('"');
				sb.append(escape(table.getRowName(row), settings));
				if(settings.useCitationMarks)
					sb.append('"');
				first=false;
			}
			
			for(int col=0;col<table.getNumColumns();col++){
				if(!first)
					sb.append(settings.separatorCharacter);
				first=false;
				if(settings.useCitationMarks)
					sb.append('"');
				if(table.getData(row, col)!=null)
					sb.append(escape(table.getData(row, col), settings));
				if(settings.useCitationMarks)
					sb.append('"');
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Escape what the import unescapes: backslash, quote and line breaks, and the separator in unquoted cells
	 */
	private static String escape(Object o, TableIoSettingsCSV settings){
		String s=String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
		return settings.useCitationMarks ? s : s.replace(""+settings.separatorCharacter, "\\"+settings.separatorCharacter);
	}

	/**
	 * Character for the one following a backslash: n and r stand for line breaks
	 */
	private static char unescapeChar(char c){
		return c=='n' ? '\n' : c=='r' ? '\r' : c;
	}



	public static void importCSV(DocumentObjectTable table, File f, TableIoSettingsCSV settings) throws IOException {		
		String csv=LabnoteUtil.readFileToString(f);
		importCSV(table, csv, settings);
	}
	
	
	public static void importCSV(DocumentObjectTable table, String csv, TableIoSettingsCSV settings) throws IOException {		
		
		LinkedList<LinkedList<String>> rows=new LinkedList<LinkedList<String>>();
		LinkedList<String> currow=new LinkedList<String>();
		char citationCharacter='"';
		// Lines are split on LF or CRLF, so a quoted value cannot span lines.
		String[] lines=csv.split("\\r?\\n");
		for(int lineNum=0;lineNum<lines.length;lineNum++){
			String s=lines[lineNum];

			int curc=0;
			char c=0;
			while(curc<s.length()){
				c=s.charAt(curc++);
				// A separator at the start of a cell yields an empty cell.
				if(c==settings.separatorCharacter){
					//Got an empty cell
					currow.add("");
				} else if(settings.useCitationMarks && c==citationCharacter) {
					if(c!=citationCharacter)
						throw new IOException("Expecting start-citation mark on line "+(lineNum+1)); 
					c=s.charAt(curc++);
					StringBuilder sb=new StringBuilder();
					while(true){
						if(c==citationCharacter){
							// After a closing quote, the next character must be the separator, and
							// it is consumed here.
							if(curc<s.length()){
								//End citation mark
								c=s.charAt(curc++);
								if(c!=settings.separatorCharacter){
									System.err.println("Line: "+s);
									throw new IOException("Expecting end-citation mark on line "+(lineNum+1));
								}
							}
							break;
						}
						// A backslash copies the next character literally, except \n and \r for line
						// breaks, e.g. \" keeps a quote inside the value.
						if(c=='\\')
							sb.append(unescapeChar(s.charAt(curc++)));
						else
							sb.append(c);
						
						// Reaching the end of the line before the closing quote is an error.
						if(curc==s.length())
							throw new IOException("Missing \" at end of line");
						c=s.charAt(curc++);
					}
					currow.add(sb.toString());
				} else {
					//Normal column entry
					StringBuilder sb=new StringBuilder();
					// An unquoted value runs to the next separator, which is consumed, or to the
					// end of the line.
					while(c!=settings.separatorCharacter){
						if(c=='\\')
							sb.append(unescapeChar(s.charAt(curc++)));
						else
							sb.append(c);
						if(curc==s.length())
							break;
						c=s.charAt(curc++);
					}
					currow.add(sb.toString());
				}
			}
			// A separator ending the line is followed by an empty last cell.
			if(c==settings.separatorCharacter)
				currow.add("");

			// Every line becomes a row, so a blank line gives an empty row.
			rows.add(currow);
			currow=new LinkedList<String>();
		}
		
		table.setTable(rows, settings.hasRowNames, settings.hasColNames);
		System.out.println("hasrow "+settings.hasRowNames);
		System.out.println("row names: "+table.getRowNames());
	}
}
