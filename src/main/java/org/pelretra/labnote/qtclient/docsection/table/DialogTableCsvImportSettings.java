/*
 * A modal dialog that edits a TableIoSettingsCSV in place before a CSV import. The constructor
 * fills the widgets from the given settings. actionOK writes the choices back, while cancel leaves
 * the settings untouched. The no-argument openFilterDialog starts from fresh defaults and returns
 * null on cancel. tryImport uses that result to run TableIoCSV.importCSV.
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
import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.table.TableIoCSV;
import org.pelretra.labnote.client.docobject.table.TableIoSettingsCSV;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DialogTableCsvImportSettings extends QDialog {

	/**
	 * mapSeparators maps the shown label to the separator string, and the same tr keys are used in
	 * both directions. Items are added in HashMap key order, so their order in the combo is not
	 * fixed. The item whose mapped string equals the current separator character is preselected;
	 * if none matches, the combo stays on its first item. In actionOK, charAt(0) of the mapped
	 * string gives the character, for example "(tab)" gives '\t'. tryImport returns true even when
	 * the user cancels, so the caller treats the file as handled.
	 */
	private QPushButton bOk=new QPushButton(tr("OK")), bCancel=new QPushButton(tr("Cancel"));	private QCheckBox cbHasRows=new QCheckBox(tr("First column has row names"));	private QCheckBox cbHasCols=new QCheckBox(tr("First row is column names")); private QCheckBox cbHasCitation=new QCheckBox(tr("Entries are cited with \"\"")); private QComboBox comboSeparator=new QComboBox();		private boolean wasOk=false;	private Map<String,String> mapSeparators=new HashMap<String,String>();		private TableIoSettingsCSV settings;		private DialogTableCsvImportSettings(TableIoSettingsCSV settings) {		this.settings=settings;				/* Combo box of separators */		mapSeparators.put(tr("(space)"), " ");		mapSeparators.put(tr("(tab)"), "\t");		mapSeparators.put(tr(","), ",");		for(String n:mapSeparators.keySet()) {			comboSeparator.addItem(n);		}		for(int i=0;i<comboSeparator.count();i++) {			if (mapSeparators.get(comboSeparator.itemText(i)).equals(settings.separatorCharacter+"")) {				comboSeparator.setCurrentIndex(i);			}		}									cbHasCols.setChecked(settings.hasColNames);			cbHasRows.setChecked(settings.hasRowNames);			cbHasCitation.setChecked(settings.useCitationMarks);								/* OK - cancel */		QHBoxLayout blayout=new QHBoxLayout();		blayout.addStretch();		blayout.addWidget(bCancel);		blayout.addWidget(bOk);		bOk.setDefault(true);				QVBoxLayout vlayout=new QVBoxLayout();		vlayout.addWidget(cbHasCols);		vlayout.addWidget(cbHasRows);		vlayout.addWidget(cbHasCitation);		vlayout.addLayout(QTutil.withLabel(tr("Separator")+": ",comboSeparator));		vlayout.addLayout(blayout);						setLayout(vlayout);				bOk.clicked.connect(this, "actionOK()");		bCancel.clicked.connect(this, "actionCancel()");						setModal(true);		setWindowTitle(QtProgramInfo.programName+" - "+tr("Import settings"));				QtLabstoryResource.setWindowIcon(this);	}		public void actionOK() {		wasOk=true;				settings.hasRowNames = cbHasRows.checkState()==Qt.CheckState.Checked;		settings.hasColNames = cbHasCols.checkState()==Qt.CheckState.Checked;		settings.useCitationMarks=cbHasCitation.checkState()==Qt.CheckState.Checked;				settings.separatorCharacter=mapSeparators.get(comboSeparator.itemText(comboSeparator.currentIndex())).charAt(0);				close();	}		public void actionCancel() {		close();	}		public static TableIoSettingsCSV openFilterDialog() {		TableIoSettingsCSV settings=new TableIoSettingsCSV();		if (openFilterDialog(settings)) {			return settings;		} else {			return null;		}	}		public static boolean openFilterDialog(TableIoSettingsCSV settings) {		DialogTableCsvImportSettings dia=new DialogTableCsvImportSettings(settings);		dia.exec();		return dia.wasOk;	}			public static boolean tryImport(DocumentObjectTable table, File f) throws IOException {		TableIoSettingsCSV settings=openFilterDialog();		if (settings!=null) {			TableIoCSV.importCSV(table, f, settings);		}				return true;	}	
}
