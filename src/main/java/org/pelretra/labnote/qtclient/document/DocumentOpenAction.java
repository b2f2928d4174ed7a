/*
 * Decides, on the GUI thread after a background load, how a fetched document is shown. A missing
 * document is reported through the loading task's error channel. A template brings up a Yes/No
 * prompt that either starts a new document from it or opens it as it is. Any other document opens
 * directly in a document window.
 */
package org.pelretra.labnote.qtclient.document;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QWidget;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QBackgroundTask;

class DocumentOpenAction implements Runnable {
	private final QBackgroundTask task;
	private final LabstoryDocument doc;
	private final String documentNotFound;
	private final QWidget source;
	private final Client client;
	
DocumentOpenAction(QBackgroundTask task, LabstoryDocument doc, String documentNotFound,
			QWidget source, Client client) {
		this.task = task;
		this.doc = doc;
		this.documentNotFound = documentNotFound;
		this.source = source;
		this.client = client;
	}

	public void run() {
	// A null document means the lookup found nothing, so the preset not-found message is shown
	// instead of a window.
	if(doc==null){
		task.printError(documentNotFound,null);
	}else{

		if(doc.info.isTemplate){
			QMessageBox.StandardButton ret=QMessageBox.information(source, QtProgramInfo.programName, QCoreApplication.translate("labstory","You are about to open a template. Would you prefer to create a new document from it?"), 
					new QMessageBox.StandardButtons(QMessageBox.StandardButton.Yes,QMessageBox.StandardButton.No),QMessageBox.StandardButton.Yes);
			if(ret==QMessageBox.StandardButton.Yes){
				DocumentOverviewPane.newFromTemplate(client, source, doc);
			} else DocumentOverviewPane.displayDocument(client, doc);
		}else DocumentOverviewPane.displayDocument(client, doc);
	}
}}
