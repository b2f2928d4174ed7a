/*
 * Hosts a script editor as one document section: the editor widget is built with the section, and
 * init later records the owning window and lays the editor out with no margins or spacing.
 * Loading, saving, signing, clipboard and evaluation requests are forwarded to the editor. The
 * editor calls back through showToolbar, addSection and getDocument, which all go through the
 * window field, so init must run before those callbacks fire.
 */
package org.pelretra.labnote.qtclient.docsection.script;

import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.docobject.script.DocumentObjectScript;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;

public class DocSectionScript extends DocSection {
	/**
	 * Created in the field initializer with this section as owner, so it exists before init, while
	 * w stays null until init runs.
	 */
	private ScriptEditorView editor = new ScriptEditorView(this);
	private DocSectionScriptToolbar toolbar = new DocSectionScriptToolbar(this);		
	public DocumentWindow w;
	
	public DocSectionScript() {
		setSectionTitle(tr("Script / Computation"));
	}
	
	public void showToolbar() {
		w.setToolbarWidget(this,toolbar);
	}

	@Override
	public void init(DocumentWindow w) {
		this.w=w;
		QVBoxLayout layout=new QVBoxLayout();
		layout.addWidget(editor);
		layout.setSpacing(0);
		layout.setContentsMargins(0,0,0,0);				
		setLayoutSection(layout);
	}

	@Override
	public void setObject(DocumentObject dob) {
		// Only a DocumentObjectScript is accepted; any other DocumentObject fails the cast with a
		// ClassCastException.
		editor.setDocumentObject((DocumentObjectScript)dob);		
	}
	
	@Override
	public DocumentObject getDocumentObject() {		
		// Edits in the input box reach this object only after saveToObject has run.
		return editor.getScript();
	}
	
	@Override
	public void saveToObject() {
		editor.saveToObject();
	}
	
	@Override
	protected void setSignedInternal(boolean b) {
		// A signed section makes the script input read-only.
		editor.setSigned(b);
	}

	@Override
	public void ensureVisible() {
		editor.updateGeometry();
	}

	public void evalInput() {
		editor.evaluateScript();
	}

	public void actionCopy() {
		editor.actionCopy();
	}

	public void actionCut() {
		editor.actionCut();
	}

	public void actionPaste() {
		editor.actionPaste();
	}

	public void addSection(DocumentObject ob) {
		w.addSectionLast(ob);
	}

	public LabstoryDocument getDocument() {
		return w.getDocument();
	}

	@Override
	public void openSectionHelp() {
    	QtProgramInfo.openHelpURL("docsection-script");		
	}
}
