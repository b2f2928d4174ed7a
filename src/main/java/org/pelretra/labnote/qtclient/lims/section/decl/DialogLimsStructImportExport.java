/*
 * Replaces a table declaration section's columns with those read from a Filemaker XML file the
 * user picks. It then refreshes the section and tells the user the outcome.
 */
package org.pelretra.labnote.qtclient.lims.section.decl;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.util.Arrays;

import org.pelretra.labnote.client.lims.FilemakerImport;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class DialogLimsStructImportExport {

	public static boolean importTable(
			QWidget parent,
			DocSectionLimsTableDeclaration section) {
		// A null file means the user cancelled, and nothing changes.
		File f = QTutil.openFileDialog(parent,
				QCoreApplication.translate("labstory", "Select table to import"),
				QTutil.buildFileDialogSupportedFormatsFilter(
						QCoreApplication.translate("labstory", "Filemaker XML files"),
						Arrays.asList("xml")));

		if (f !=null) {
			try {
				// The file is read before clearContent, so a read failure leaves the existing
				// structure as it was; a failure while copying can leave only some attributes in
				// place.
				FilemakerImport fm = new FilemakerImport();
				fm.read(f);
				DocumentObjectLimsTableDeclaration decl= section.getDocumentObject();
				decl.clearContent();
				for(LimsAttributeID id : fm.tableDecl.getAttributeList()) {
					decl.putAttribute(id , fm.tableDecl.getAttribute(id));
				}
				// Redraws the section from the declaration object changed in place above.
				section.updateSectionContent();

				QMessageBox.information(parent,
						QtProgramInfo.programName,
						QCoreApplication.translate("qtutil", "Table structure has been imported. To also include the data, import into an insert section")
						);
			} catch (Throwable e) {
				// Any exception or error is shown with its message and printed, and the method
				// then continues to its return.
				QMessageBox.critical(
						parent,
						QtProgramInfo.programName,
						QCoreApplication.translate("labstory","Unable to import file") + ": " + e.getMessage()
						);
				e.printStackTrace();
			}
		}
		return false;
	}
}
