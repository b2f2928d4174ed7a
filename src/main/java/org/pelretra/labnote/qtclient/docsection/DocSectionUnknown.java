/*
 * Shows a one-line notice naming the type of an object that no registered section handles, and
 * holds that object so getDocumentObject returns it exactly as it was set.
 */
package org.pelretra.labnote.qtclient.docsection;

import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.docobject.DocumentObjectUnknown;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;

/**
 * Section for objects that have no editor. It only names the type; the object is kept unchanged
 * and written back with the document.
 */
public class DocSectionUnknown extends DocSection {
	private DocumentObject ob;
	private final QLabel label=new QLabel();

	public DocSectionUnknown() {
		setSectionTitle(tr("Section"));
	}

	@Override
	public void init(DocumentWindow w) {
		QVBoxLayout layout=new QVBoxLayout();
		layout.addWidget(label);
		setLayoutSection(layout);
	}

	@Override
	public void setObject(DocumentObject ob) {
		this.ob=ob;
		String type;
		// A DocumentObjectUnknown carries the type string it was read with; any other object gets
		// the type name that DocumentObject gives for its class.
		if(ob instanceof DocumentObjectUnknown)
			type=((DocumentObjectUnknown)ob).type;
		else
			type=DocumentObject.getTypeForClass(ob.getClass());
		label.setText(tr("This type of section cannot be shown")+": "+type);
	}

	@Override
	public DocumentObject getDocumentObject() {
		return ob;
	}

	/**
	 * No field here is editable, so there is nothing to copy into the object.
	 */
	@Override
	public void saveToObject() {
	}

	@Override
	protected void setSignedInternal(boolean b) {
	}

	@Override
	public void ensureVisible() {
	}

	@Override
	public void openSectionHelp() {
		QtProgramInfo.openHelpURL("docsection-unknown");
	}
}
