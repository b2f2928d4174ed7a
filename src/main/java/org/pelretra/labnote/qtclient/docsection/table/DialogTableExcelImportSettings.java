/*
 * Asks for Excel import options and runs the import. tryImport accepts only names ending in .xls
 * or .xlsx, ignoring case, and returns false for anything else so the caller can try another
 * format. For a matching file it reads the sheet names, shows this modal dialog, and imports only
 * if OK was pressed. It still returns true after a cancel. The settings are written back only in
 * actionOK.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hssf.OldExcelFormatException;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.table.TableIoExcel;
import org.pelretra.labnote.client.docobject.table.TableIoSettingsExcel;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DialogTableExcelImportSettings extends QDialog {
	/**
	 * sheetNum is the combo index, which matches the order of the list from
	 * TableIoExcel.getSheetNames. The combo always starts on the first sheet, whatever
	 * settings.sheetNum holds. A file with no sheets raises an IOException before the dialog
	 * opens. OldExcelFormatException is wrapped in IOException so callers handle a single
	 * exception type. The checkboxes start from the incoming settings, and cancel leaves those
	 * settings unchanged.
	 */
	private QPushButton bOk=new QPushButton(tr("OK")), bCancel=new QPushButton(tr("Cancel"));	private QComboBox comboSheet=new QComboBox();	private QCheckBox cbRemoveEmpty=new QCheckBox(tr("Remove empty rows and columns"));	private QCheckBox cbHasRows=new QCheckBox(tr("First column has row names"));	private QCheckBox cbHasCols=new QCheckBox(tr("First row is column names"));	private boolean wasOk=false;		private TableIoSettingsExcel settings;		private DialogTableExcelImportSettings(List<String> sheetNames, TableIoSettingsExcel settings) throws IOException {		this.settings=settings;				cbHasCols.setChecked(settings.hasColNames);		cbHasRows.setChecked(settings.hasRowNames);		cbRemoveEmpty.setChecked(settings.removeEmpty);				for(String n:sheetNames) {			comboSheet.addItem(n);		}							/* OK - cancel */		QHBoxLayout blayout=new QHBoxLayout();		blayout.addStretch();		blayout.addWidget(bCancel);		blayout.addWidget(bOk);		bOk.setDefault(true);				QVBoxLayout vlayout=new QVBoxLayout();		vlayout.addWidget(cbRemoveEmpty);		vlayout.addWidget(cbHasCols);		vlayout.addWidget(cbHasRows);		vlayout.addLayout(QTutil.withLabel(tr(tr("Sheet")+": "),comboSheet));		vlayout.addLayout(blayout);						setLayout(vlayout);				bOk.clicked.connect(this, "actionOK()");		bCancel.clicked.connect(this, "actionCancel()");						setModal(true);		setWindowTitle(QtProgramInfo.programName+" - "+tr("Import settings"));				QtLabstoryResource.setWindowIcon(this);	}		public void actionOK() {		wasOk=true;				settings.hasRowNames = cbHasRows.checkState()==Qt.CheckState.Checked;		settings.hasColNames = cbHasCols.checkState()==Qt.CheckState.Checked;		settings.removeEmpty = cbRemoveEmpty.checkState()==Qt.CheckState.Checked;		settings.sheetNum = comboSheet.currentIndex();				close();	}		public void actionCancel() {		close();	}		public static boolean openFilterDialog(File f, TableIoSettingsExcel settings) throws IOException {		try {			List<String> sheetNames=TableIoExcel.getSheetNames(f);			if (sheetNames.isEmpty()) {				throw new IOException("There are no sheets in the given file");			}			DialogTableExcelImportSettings dia=new DialogTableExcelImportSettings(sheetNames,settings);			dia.exec();			return dia.wasOk;		} catch (OldExcelFormatException e) {			throw new IOException(e);		}	}		public static TableIoSettingsExcel openFilterDialog(File f) throws IOException {		TableIoSettingsExcel settings=new TableIoSettingsExcel();		if (openFilterDialog(f, settings)) {			return settings;		} else {			return null;		}	}			public static boolean tryImport(DocumentObjectTable table, File f) throws IOException {		String n=f.getName().toLowerCase();		if (!n.endsWith(".xls") && !n.endsWith(".xlsx")) {			return false;		}				TableIoSettingsExcel settings=openFilterDialog(f);		if (settings!=null) {			TableIoExcel.importExcel(table, f, settings);		}				return true;	}	
}
