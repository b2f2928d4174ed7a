/*
 * Lets the user pick a table file, then tries the importers in a fixed order: Excel by extension,
 * then the Filemaker reader, then the CSV dialog. Each importer returns true once it has claimed
 * the file, and that ends the chain. An IOException from any of them shows an error box and
 * returns false.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.lims.FilemakerImport;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class DialogTableImportExport {
	public static boolean importTable(QWidget parent, DocumentObjectTable o) {
		File f = QTutil.openFileDialog(parent, 
			QCoreApplication.translate("labstory", "Select table to import"),
	    	QTutil.buildFileDialogSupportedFormatsFilter(
	    			QCoreApplication.translate("labstory", "Table files"),
	    			Arrays.asList("csv", "xls", "xlsx", "xml"))); 
		if (f != null) {
			try {
				if (DialogTableExcelImportSettings.tryImport(o, f)) {
					return true;
				}
				if (tryImportFilemaker(o, f)) {
					return true;
				}
				// CSV goes last because its tryImport always returns true, so it takes any file
				// the first two declined.
				if (DialogTableCsvImportSettings.tryImport(o, f)) {
					return true;
				}
			} catch (IOException e) {
				QMessageBox.critical(parent, QtProgramInfo.programName, QCoreApplication.translate("labstory", "Unable to import file")+": "+e.getMessage());
				e.printStackTrace();
				return false;
			}
		}
		// Reached only when no file was chosen, because the CSV step always claims a file.
		return false;
	}
	
	private static boolean tryImportFilemaker(DocumentObjectTable o, File f) {
		// Without a target table the Filemaker step is skipped, leaving the file to the CSV
		// importer.
		if (o==null) return false;
		try {
			FilemakerImport fm=new FilemakerImport();
			fm.read(f);
			fm.toTable(o);
			return true;
		} catch (IOException e) {
			// Not a Filemaker file; let the caller try other formats
		}
		return false;
	}
}
