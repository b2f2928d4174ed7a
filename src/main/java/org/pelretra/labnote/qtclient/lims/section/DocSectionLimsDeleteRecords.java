/*
 * Displays the records of a delete-records document object as a read-only list of their string
 * forms. setObject replaces the held object and rebuilds the list. The list widget exists from
 * construction, so filling it does not depend on init having built the layout first.
 */
package org.pelretra.labnote.qtclient.lims.section;

import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;

/**
 * Shows the records that a delete-records object removes from the LIMS. The list is made in the
 * content window and pasted here, so the section itself only displays it.
 */
public class DocSectionLimsDeleteRecords extends DocSection{
	/**
	 * Starts as an empty object, so getDocumentObject does not return null before setObject is
	 * called.
	 */
	private DocumentObjectLimsDeleteRecords dob=new DocumentObjectLimsDeleteRecords();

	private QListWidget listRecords=new QListWidget();
	
	public DocSectionLimsDeleteRecords() {
		setSectionTitle(tr("LIMS Delete records"));
	}

	@Override
	public void init(DocumentWindow w) {
		QVBoxLayout totlayout=new QVBoxLayout();
		totlayout.addWidget(new QLabel(tr("Records to delete")+":"));
		totlayout.addWidget(listRecords);
		totlayout.setSpacing(2);
		totlayout.setMargin(2);
		setLayoutSection(totlayout);
	}

	@Override
	public void setObject(DocumentObject dob) {
		// Any other object type makes this cast throw a ClassCastException.
		this.dob=(DocumentObjectLimsDeleteRecords) dob;
		updateSectionContent();
	}

	private void updateSectionContent() {
		// Clearing first keeps a repeated setObject from adding the records twice.
		listRecords.clear();
		for(LimsRecordReference r:dob.getRecords())
			listRecords.addItem(r.toString());
	}

	@Override
	public DocumentObject getDocumentObject() {
		return dob;
	}

	/**
	 * Nothing is written back, because the section has no editable fields.
	 */
	@Override
	public void saveToObject() {
	}

	@Override
	public void setSignedInternal(boolean b) {
	}

	@Override
	public void ensureVisible() {
	}

	@Override
	public void openSectionHelp() {
		QtProgramInfo.openHelpURL("docsection-lims-delete");
	}
}
