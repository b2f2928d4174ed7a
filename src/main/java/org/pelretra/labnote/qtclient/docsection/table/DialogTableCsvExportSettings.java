/*
 * A modal dialog that collects CSV export options. run creates it, exec blocks until OK or Cancel
 * closes it, and only after OK are the widgets read into a new TableIoSettingsCSV; otherwise run
 * returns null.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.docobject.table.TableIoSettingsCSV;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DialogTableCsvExportSettings extends QDialog {

	/**
	 * Only actionOK sets wasOk, so closing through the window frame counts as cancel. Column and
	 * row names start checked and quoting starts unchecked. getSettings reads the widgets after
	 * exec has returned, while the dialog object still exists. Combo index 0 gives a comma and any
	 * other index gives a tab character; the text "<TAB>" is only what the user sees. For example,
	 * picking the second entry yields separatorCharacter '\t'.
	 */
	private QPushButton bOk=new QPushButton(tr("OK")), bCancel=new QPushButton(tr("Cancel"));	private QCheckBox cbIncludeRows=new QCheckBox(tr("Export row names"));	private QCheckBox cbIncludeCols=new QCheckBox(tr("Export column names")); private QCheckBox cbCiteEntries=new QCheckBox(tr("Cite entries with \"\"")); private QComboBox comboSeparator=new QComboBox();		private boolean wasOk=false;		private DialogTableCsvExportSettings() {						
		/* Combo box of separators */		comboSeparator.addItem(",");		comboSeparator.addItem("<TAB>");											/* OK - cancel */		QHBoxLayout blayout=new QHBoxLayout();		blayout.addStretch();		blayout.addWidget(bCancel);		blayout.addWidget(bOk);		bOk.setDefault(true);				QHBoxLayout combolayout=new QHBoxLayout();		combolayout.addWidget(new QLabel(tr("Separator:")));		combolayout.addWidget(comboSeparator);		combolayout.setMargin(0);		combolayout.setSpacing(0);				QVBoxLayout vlayout=new QVBoxLayout();		vlayout.addWidget(cbIncludeCols);		vlayout.addWidget(cbIncludeRows);		vlayout.addWidget(cbCiteEntries);		vlayout.addLayout(combolayout);		vlayout.addLayout(blayout);						setLayout(vlayout);				bOk.clicked.connect(this, "actionOK()");		bCancel.clicked.connect(this, "actionCancel()");						cbIncludeCols.setChecked(true);		cbIncludeRows.setChecked(true);						setModal(true);		setWindowTitle(QtProgramInfo.programName+" - "+tr("Export settings"));				QtLabstoryResource.setWindowIcon(this);	}		public void actionOK() {		wasOk=true;		close();	}		public void actionCancel() {		close();	}		public TableIoSettingsCSV getSettings() {		TableIoSettingsCSV settings=new TableIoSettingsCSV();		settings.hasColNames = cbIncludeCols.checkState()==Qt.CheckState.Checked;		settings.hasRowNames = cbIncludeRows.checkState()==Qt.CheckState.Checked;		settings.useCitationMarks=cbCiteEntries.checkState()==Qt.CheckState.Checked;		if (comboSeparator.currentIndex()==0) {			settings.separatorCharacter=',';		} else {			settings.separatorCharacter='\t';		}		return settings;	}		public static TableIoSettingsCSV run() {		DialogTableCsvExportSettings dia=new DialogTableCsvExportSettings();		dia.exec();		if (dia.wasOk) {			return dia.getSettings();		} else {			return null;		}	}	
}
