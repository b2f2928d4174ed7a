/*
 * A top-level window that shows the revision graph of one document and lets the user act on the
 * revisions selected in it: commit the working copy, check out, three-way merge, delete locally or
 * remotely, upload and download. Each action reads the selection from the tree view, calls the
 * client, reports failures in a message box and then rebuilds the tree through updateViewNodes.
 * The window registers itself as a client listener in the constructor and unregisters in
 * closeEvent. Client events are handed to the Qt event thread with invokeLater before the tree is
 * rebuilt.
 */
package org.pelretra.labnote.qtclient.revisions;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.Task;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.event.ClientEventDocumentsChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class WindowRevisionsEditor extends QWidget implements ClientEventListener {

	/**
	 * Display the revisions in a tree
	 */
	private RevisionTreeView view=new RevisionTreeView(this);
	
	/**
	 * The current client
	 */
	private final Client client;

	/**
	 * The id of the document
	 */
	private final DocumentID id;
	
	/**
	 * Messages shared by several actions: the first is shown for an empty selection, the second
	 * when an action needs a single revision.
	 */
	private final String strNoRevisionsSelected=tr("No revisions selected");
	private final String strSelectOneOnly=tr("Select exactly one revision");
	
	private final QPushButton bMakeCurrent=new QPushButton(tr("Make current"));
	
	private final QPushButton bMergeSelected=new QPushButton(new QIcon(QtLabstoryResource.vcsMerge),"Merge");
	private final QPushButton bRemoveSelectedLocally=new QPushButton(tr("Delete locally"));
	private final QPushButton bRemoveSelectedRemote=new QPushButton(tr("Delete remote"));
	private final QPushButton bUploadSelected=new QPushButton(new QIcon(QtLabstoryResource.upload),tr("Upload"));
	private final QPushButton bDownloadSelected=new QPushButton(new QIcon(QtLabstoryResource.download),tr("Download"));
	

	private final QPushButton bClose=new QPushButton(tr("Close"));
	private final QPushButton bCommit=new QPushButton(tr("Commit"));


	/**
	 * Puts the tree and the colour legend in a left column and the buttons in a right column,
	 * where the stretch pushes Close to the bottom. It then wires the buttons, subscribes to
	 * client events, builds the tree once and shows the window before centring the view on the
	 * nodes just generated.
	 */
	public WindowRevisionsEditor(Client client, DocumentID id) {
		this.client=client;
		this.id=id;
		setWindowTitle(QtProgramInfo.programName+" - "+tr("Show revisions"));
		QtLabstoryResource.setWindowIcon(this);
		setMinimumSize(100, 100);
		
		resize(600,500);

		
		/**
		 * Create layout for the legend
		 */
		QVBoxLayout expLayout=new QVBoxLayout();
		// Only the description passes through tr; the colour names stay untranslated.
		expLayout.addWidget(new QLabel("Red: "+tr("Stored locally")));
		expLayout.addWidget(new QLabel("Blue: "+tr("Stored remote")));
		expLayout.addWidget(new QLabel("Gray: "+tr("Working copy")));
		expLayout.addWidget(new QLabel("Green: "+tr("Current revision")));
		
		expLayout.setMargin(1);
		expLayout.setSpacing(1);


		/*
		 * Create layout on which the view and the legend go
		 */
		QVBoxLayout layoutLeft=new QVBoxLayout();
		layoutLeft.addWidget(view);
		layoutLeft.addLayout(expLayout);

		
		QVBoxLayout layoutRight=new QVBoxLayout();
		layoutRight.addWidget(bCommit);
		
		layoutRight.addWidget(bMakeCurrent);
		layoutRight.addWidget(bMergeSelected);
		layoutRight.addWidget(bRemoveSelectedLocally);
		layoutRight.addWidget(bRemoveSelectedRemote);
		layoutRight.addWidget(bUploadSelected);
		layoutRight.addWidget(bDownloadSelected);
		layoutRight.addStretch();
		layoutRight.addWidget(bClose);

		QHBoxLayout totalTotal=new QHBoxLayout();
		totalTotal.addLayout(layoutLeft);
		totalTotal.addLayout(layoutRight);
		
		setLayout(totalTotal);

		
		/*
		 * Do all the event handlers
		 */
		bMakeCurrent.clicked.connect(this, "actionCheckout()");
		bMergeSelected.clicked.connect(this, "actionMergeSelected()");
		bRemoveSelectedLocally.clicked.connect(this, "actionDeleteSelectedLocalRevisions()");
		bRemoveSelectedRemote.clicked.connect(this, "actionDeleteSelectedRemoteRevisions()");
		bUploadSelected.clicked.connect(this, "actionUploadSelectedRevisions()");
		bDownloadSelected.clicked.connect(this, "actionDownloadSelectedRevisions()");
		
		bCommit.clicked.connect(this, "actionCommit()");

		bClose.clicked.connect(this, "actionClose()");
		
		// Paired with the unregister call in closeEvent; without that call the client would keep
		// delivering events to a closed window.
		client.registerDocumentListListener(this);
		
		updateViewNodes();	// generate the tree

		show();
		
		view.centerOnAllObjects();
	}
	
	
	/**
	 * Rebuilds the whole tree from the client's current state for this document; most actions call
	 * it afterwards, even after an error, so the display shows whatever actually changed.
	 */
	private void updateViewNodes(){
		view.updateViewNodes(client, id);
	}
	
	
	
	/**
	 * Open a revision
	 */
	public void actionCheckout(){
		Set<BlobID> revs=view.getSelectedRevisions();
		if(revs.size()==1){
			try {
				if(client.isModified(id)){
		    		QMessageBox.StandardButton ret=QMessageBox.information(this, QtProgramInfo.programName, tr("This document has already been modified. Do you wish to overwrite the changes?"), QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No);
		    		if(ret==QMessageBox.StandardButton.No)
		    			return;
				}
				client.checkoutRevision(id, revs.iterator().next());
				updateViewNodes();

			} catch (IOException e) {
				QMessageBox.critical(this, QtProgramInfo.programName, tr("Error in checkout: ")+e.getMessage());
				e.printStackTrace();
			}
		}else{
			QMessageBox.critical(this, QtProgramInfo.programName, strSelectOneOnly);
		}
	}
	
	
	
	
	/**
	 * Do a three-way merge
	 */
	public void actionMergeSelected(){
		Set<BlobID> revs=view.getSelectedRevisions();
		if(revs.size()==2){
			Iterator<BlobID> it=revs.iterator();
			BlobID ra=it.next();
			BlobID rb=it.next();
			
			// The common ancestor is taken from the graph already loaded in the view. For example,
			// if A and B both descend from R, R becomes the merge base; null means the two
			// histories share no node.
			BlobID rroot=view.getGraph().getOneCommonAncestor(ra, rb);
			
			if(rroot==null){
				QMessageBox.critical(this, QtProgramInfo.programName, tr("No common ancestor, cannot do 3-way merge"));
			}else{
				try {
					MergeDialog.run(client, id, ra, rb, rroot);
				} catch (Exception e) {
					QMessageBox.critical(this, QtProgramInfo.programName, tr("Error merging: ")+e.getMessage());
					e.printStackTrace();
				}
				updateViewNodes();
			}
		}else{
			QMessageBox.critical(this, QtProgramInfo.programName, tr("Select exactly two revisions"));
		}
	}
	


	
	/**
	 * Delete revisions from hard disk
	 */
	public void actionDeleteSelectedLocalRevisions(){
		Set<BlobID> revs=view.getSelectedRevisions();
		if(!revs.isEmpty()){
			try {
				client.removeRevisionsLocally(id, revs);
			} catch (IOException e) {
				QMessageBox.critical(this, QtProgramInfo.programName, e.getMessage());
				e.printStackTrace();
			}
			updateViewNodes();
		}else{
			QMessageBox.critical(this, QtProgramInfo.programName, strNoRevisionsSelected);
		}
	}
	
	

	/**
	 * Delete remote revisions
	 */
	public void actionDeleteSelectedRemoteRevisions(){
		Set<BlobID> revs=view.getSelectedRevisions();
		if(QTutil.checkConnected(client, this)){
			if(!revs.isEmpty()){
				try {
					client.removeRevisionsRemote(id, revs);
				} catch (IOException e) {
					QMessageBox.critical(this, QtProgramInfo.programName, e.getMessage());
					e.printStackTrace();
				}
				updateViewNodes();
			}else{
				QMessageBox.critical(this, QtProgramInfo.programName, strNoRevisionsSelected);
			}
		}
	}
	
	/**
	 * Download selected revisions
	 */
	public void actionDownloadSelectedRevisions(){
		Set<BlobID> revs=view.getSelectedRevisions();
		if(!revs.isEmpty()){
			Task.TaskListener listener=new Task.TaskListener() {
				public void taskUpdate(Task d) {
					System.out.println("upd");
				}
				public void taskFinished(Task d) {
					System.out.println("finished");
				}
			};
			
			try {
				for(BlobID rid:revs){
					client.conn.downloadDocumentRevision(client, listener, id, rid);
				}
			} catch (IOException e) {
				e.printStackTrace();
				QMessageBox.critical(this, QtProgramInfo.programName, tr("Error downloading revisions"));
			}
			updateViewNodes();
		}else{
			QMessageBox.critical(this, QtProgramInfo.programName, strNoRevisionsSelected);
		}
		updateViewNodes();
	}
	
	/**
	 * Upload selected revisions
	 */
	public void actionUploadSelectedRevisions(){
		Set<BlobID> revs=view.getSelectedRevisions();
		if(!revs.isEmpty()){
			Task.TaskListener listener=new Task.TaskListener() {
				public void taskUpdate(Task d) {
					System.out.println("upd");
				}
				public void taskFinished(Task d) {
					System.out.println("finished");
				}
			};
			
			try {
				for(BlobID rid:revs){
					client.conn.uploadDocumentRevision(client, listener, id, rid);
				}
			} catch (IOException e) {
				e.printStackTrace();
				QMessageBox.critical(this, QtProgramInfo.programName, tr("Error uploading revisions"));
			}
			updateViewNodes();
		}else{
			QMessageBox.critical(this, QtProgramInfo.programName, strNoRevisionsSelected);
		}
		updateViewNodes();
	}
	
	

	/**
	 * Commit changes from working directory into a new revision
	 */
	public void actionCommit(){
		try {
			client.commitChangesLocally(id);
		} catch (IOException e) {
			QTutil.printError(this, tr("Error committing"), e);
		}
		updateViewNodes();
	}
	
	
	
	/**
	 * Close the dialog
	 */
	public void actionClose(){
		close();
	}
	
	
	
	/**
	 * The handler body runs later on the Qt event thread through invokeLater, so widgets are
	 * touched only from there. Only connection and document-list changes trigger a rebuild; other
	 * event types are ignored.
	 */
	public void clientEvent(final ClientEvent event) {
		QApplication.invokeLater(new Runnable() {
			public void run() {
				/*
				 * Rebuild the entire tree upon any kind of change
				 */
				if(event instanceof ClientEventConnectionChanged || event instanceof ClientEventDocumentsChanged){
					updateViewNodes();
				}
			}
		});
		
		
		
	}
	
	
	@Override
	public void closeEvent(QCloseEvent e) {
		client.unregisterDocumentListListener(this);
	}
	

}
