/*
 * Lists the documents matching the current search in a sortable table and drives the per-document
 * actions from buttons, a context menu and double-clicks. The list is refilled by running the
 * stored query on an asynchronous updater, then rebuilding the rows on the GUI thread. Each row
 * keeps its DocumentID in column 0 under the user role, which is how selections are turned back
 * into IDs. Documents are loaded in background tasks under a progress dialog, and windows are
 * opened by posting work back to the GUI thread. The search panel, connection events and author
 * changes replace the stored query or trigger a relist, and the server-only buttons follow whether
 * a connection exists.
 */
package org.pelretra.labnote.qtclient.document;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPrinter;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSplitter;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.Task;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentIO;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.SignedState;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.exception.BadPasswordException;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationRequestAttention;
import org.pelretra.labnote.client.notification.NotificationRequestSignature;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.docsection.signature.DialogSignMultiple;
import org.pelretra.labnote.qtclient.document.search.SearchParametersListener;
import org.pelretra.labnote.qtclient.document.search.WidgetPaneDocumentSearchTabs;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.permissions.DocumentPermissionsDialog;
import org.pelretra.labnote.qtclient.profiles.DialogSelectRecipients;
import org.pelretra.labnote.qtclient.qtutil.QBackgroundTask;
import org.pelretra.labnote.qtclient.qtutil.QDownloadProgressDialog;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.qtutil.QtAsynchUpdater;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;
import org.pelretra.labnote.qtclient.revisions.WindowRevisionsEditor;

/**
 * Acts as listener for the search panel it creates, so query changes come back through
 * searchParametersChanged.
 */
public class DocumentOverviewPane  extends QWidget implements SearchParametersListener {
	private Client client;
	
	private WidgetPaneDocumentSearchTabs searchPanel;
	
	/**
	 * Icons for the status columns; each local/remote pair tells a complete copy apart from a
	 * partial one.
	 */
	private final QIcon iconDocModified=      new QIcon(QtLabstoryResource.docModified); 
	private final QIcon iconDocConflict=      new QIcon(QtLabstoryResource.docConflict); 
	private final QIcon iconDocStoredCompleteRemote=  new QIcon(QtLabstoryResource.docStoredCompleteRemote);
	private final QIcon iconDocStoredPartialRemote=  new QIcon(QtLabstoryResource.docStoredPartialRemote);
	private final QIcon iconDocStoredCompleteLocal=  new QIcon(QtLabstoryResource.docStoredCompleteLocal);
	private final QIcon iconDocStoredPartialLocal=  new QIcon(QtLabstoryResource.docStoredPartialLocal);
	
	private final QTableWidget listDocuments;
	private final String strSignDocument=tr("Sign");
	private final String strCommit=tr("Commit");
	private final String strNewDocument=tr("New document");
	private final String strNewDocumentFromTemplate=tr("New from template");
	private final String strUploadSelected=tr("Upload");	
	private final String strDownloadSelected=tr("Download");
	private final String strSynchronizeAll=tr("Synchronize all");
	private final String strRefresh=tr("Refresh");


	/**
	 * Static, so the static displayDocument helpers and their background tasks can report load
	 * failures without an instance of this pane.
	 */
	static final String strErrorLoadingDocument=QCoreApplication.translate("qtutil","An error occured while trying to load the document");
	private final String strErrorSendingNotification=tr("Error sending notification");
	private final String strErrorDeletingDocument=tr("An error occured while trying to delete the document");
	private final String strErrorNoCurAuthor=tr("There is no current author selected");
	private final String strErrorSelectOneDocument=tr("Select one document");
	private final String strErrorFetchingPermissions=tr("Error retrieving permissions");
	private final String strErrorNoDocumentSelected=tr("No document selected");
	private final String strErrorSelectADocument=tr("Select one or more documents first");
	private final String strConfirmRevert=tr("Are you sure you wish to revert changes for selected documents?");
	
	/**
	 * Widgets that need a server connection; eventConnectionChanged enables or disables exactly
	 * these. The refresh button is not in the set, so it stays enabled whatever the connection
	 * state.
	 */
	private HashSet<QWidget> widgetsForServer=new HashSet<QWidget>();
	
	private final QIcon iconRefresh=new QIcon(QtLabstoryResource.refresh);

	
	//bottom buttons
	private final QPushButton bSign=            new QPushButton(new QIcon(QtLabstoryResource.obSignature),tr(strSignDocument));
	private final QPushButton bCommit=          new QPushButton(new QIcon(QtLabstoryResource.vcsCommit),strCommit);
	private final QPushButton bNewDocument=     new QPushButton(new QIcon(QtLabstoryResource.imgNewDocument),strNewDocument);
	private final QPushButton bNewDocumentFromTemplate=new QPushButton(new QIcon(QtLabstoryResource.imgNewDocumentFromTemplate),strNewDocumentFromTemplate);
	private final QPushButton bUploadSelected=  new QPushButton(new QIcon(QtLabstoryResource.upload),tr(strUploadSelected));
	private final QPushButton bDownloadSelected=new QPushButton(new QIcon(QtLabstoryResource.download),strDownloadSelected);
	private final QPushButton bSynchronizeAll=  new QPushButton(new QIcon(QtLabstoryResource.updownload),strSynchronizeAll);
	private final QPushButton bRefresh=         new QPushButton(iconRefresh,strRefresh);
	
	/**
	 * Runs list refreshes off the GUI thread; see updateListOfDocuments().
	 */
	private QtAsynchUpdater updater=new QtAsynchUpdater();
	
	//Last query used to list documents
	private DocumentQuery lastQuery=null;
	
	/* --------------------------------------------------------- *
	 * gui stuff
	 * --------------------------------------------------------- */

	/**
	 * Constructor, creates all the widget items
	 * @param client
	 */
	public 	DocumentOverviewPane(Client client) {
		this.client=client;
		//Create search panel
		searchPanel=new WidgetPaneDocumentSearchTabs(client, this);
		// The initial query is read from the search panel, so the first listing matches what the
		// panel shows.
		lastQuery=searchPanel.getQuery();
		
		bNewDocument.clicked.connect(this,"actionNewDocument()");
		bNewDocumentFromTemplate.clicked.connect(this,"actionNewFromTemplate()");
		bSign.clicked.connect(this,"actionSign()");
		bCommit.clicked.connect(this,"actionCommit()");

		//Create main document list
		listDocuments=new QTableWidget();
		// The index-based code below depends on this column order: the ID lives on column 0,
		// column 2 is hidden, and columns 4 to 7 hold icon-only sortable items.
		listDocuments.setColumnCount(9);
		listDocuments.setShowGrid(false);
		listDocuments.setHorizontalHeaderLabels(Arrays.asList(tr("Author"),//0
				tr("Date"),//1
				tr("S"),//2
				tr("State"),//3
				tr("L"),//4
				tr("R"),//5
				tr("M"),//6
				"C",//7
				tr("Title")));//8
		
		listDocuments.horizontalHeaderItem(2).setToolTip(tr("Search score"));
		listDocuments.horizontalHeaderItem(4).setToolTip(tr("Stored on local computer"));
		listDocuments.horizontalHeaderItem(5).setToolTip(tr("Stored on remote server"));
		listDocuments.horizontalHeaderItem(6).setToolTip(tr("Has uncommitted modifications"));
		listDocuments.horizontalHeaderItem(7).setToolTip(tr("There are conflicts"));


		
		listDocuments.verticalHeader().hide();
		listDocuments.horizontalHeader().setStretchLastSection(true);
		listDocuments.setAlternatingRowColors(true);
		// Sorting is on here but is switched off while rows are rebuilt; otherwise inserted rows
		// would move away from the row index being filled.
		listDocuments.setSortingEnabled(true);
		listDocuments.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		// A double-click opens the current row's document through a background load.
		listDocuments.doubleClicked.connect(this,"actionOpenDocument()");
		
		//allow the user to drag the documents
		listDocuments.setDragDropMode(QAbstractItemView.DragDropMode.DragOnly);
		
		//create right click menu
		listDocuments.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);
		// The custom policy makes the table emit the click position, which listContextMenu maps to
		// screen coordinates.
		listDocuments.customContextMenuRequested.connect(this,"listContextMenu(QPoint)");
				
		bUploadSelected.clicked.connect(this,"actionUploadSelected()");
		bDownloadSelected.clicked.connect(this,"actionDownloadSelected()");
		bSynchronizeAll.clicked.connect(this,"actionSynchronizeAll()");
		bRefresh.clicked.connect(this,"actionRefresh()");
		
		widgetsForServer.add(bUploadSelected);
		widgetsForServer.add(bDownloadSelected);
		widgetsForServer.add(bSynchronizeAll);
		
		//Bottom buttons
		QHBoxLayout buttonsLayout1=new QHBoxLayout();
		buttonsLayout1.addWidget(bNewDocument);
		buttonsLayout1.addWidget(bNewDocumentFromTemplate);
		buttonsLayout1.addWidget(bSign);
		buttonsLayout1.addWidget(bCommit);
		buttonsLayout1.setSpacing(0);
		
		QHBoxLayout serverButtonsLayout=new QHBoxLayout();
		serverButtonsLayout.addWidget(bUploadSelected);
		serverButtonsLayout.addWidget(bDownloadSelected);
		serverButtonsLayout.addWidget(bSynchronizeAll);
		serverButtonsLayout.addWidget(bRefresh);
		serverButtonsLayout.setSpacing(0);
		
		QVBoxLayout upperLayout=new QVBoxLayout();
		upperLayout.addWidget(listDocuments);
		upperLayout.addLayout(buttonsLayout1);
		upperLayout.addLayout(serverButtonsLayout);
		upperLayout.setSpacing(0);
		upperLayout.setContentsMargins(0, 0, 0, 0);
		QWidget upperPanel=new QWidget();
		upperPanel.setLayout(upperLayout);
		
		QSplitter splitVertical=new QSplitter();
		splitVertical.setOrientation(Qt.Orientation.Vertical);
		splitVertical.addWidget(upperPanel);
		splitVertical.addWidget(searchPanel);
		// Stretch factors of 100 to 1 give almost all extra height to the document list rather
		// than to the search panel.
		splitVertical.setStretchFactor(0,100);
		splitVertical.setStretchFactor(1,1);
		
		QVBoxLayout totlayout = new QVBoxLayout();
		totlayout.addWidget(splitVertical);  

		
		this.setLayout(totlayout);
		this.setWindowTitle(QtProgramInfo.programName);
		QtLabstoryResource.setWindowIcon(this);
		// Starts the first asynchronous listing; the table stays empty until it completes.
		updateListOfDocuments();
	}
	

	/**
	 * Builds a fresh menu for each right-click. Its actions reuse the button handlers, so they act
	 * on the current selection. exec blocks until the menu closes.
	 */
	public void listContextMenu(QPoint point){
		
		QMenu menu = new QMenu();
		
		QAction aSign=menu.addAction(strSignDocument);
		QAction aCommit=menu.addAction(strCommit);
		QAction aUpload=menu.addAction(strUploadSelected);
		QAction aDownload=menu.addAction(strDownloadSelected);
		QAction aVCgraph=menu.addAction(tr("Version graph"));
		
		aSign.triggered.connect(this,"actionSign()");
		aCommit.triggered.connect(this,"actionCommit()");
		aUpload.triggered.connect(this,"actionUploadSelected()");
		aDownload.triggered.connect(this,"actionDownloadSelected()");
		aVCgraph.triggered.connect(this,"actionVersionGraph()");

		menu.exec(listDocuments.mapToGlobal(point));
	}


	//The various options have varying width. After adding them to the list, we need to resize the columns.
	public void resizeTableColumns(){
		// Fits every column to its content first, then overrides: the score column 2 is hidden and
		// the icon-only columns 4 to 7 are fixed at 20 pixels. The overrides must come after the
		// fitting, or the fitting would undo them.
		listDocuments.horizontalHeader().resizeSections(QHeaderView.ResizeMode.ResizeToContents);
		
		listDocuments.resizeColumnsToContents();
		listDocuments.resizeRowsToContents();
		listDocuments.horizontalHeader().hideSection(2);
		listDocuments.horizontalHeader().resizeSection(4,20);
		listDocuments.horizontalHeader().resizeSection(5,20);
		listDocuments.horizontalHeader().resizeSection(6,20);
		listDocuments.horizontalHeader().resizeSection(7,20);
	}
	
	
	/**
	 * A special QTableWidgetItem that compares by the value in the map variable when a sort is requested.
	 *
	 */
	private class SortableQTableWidgetItem extends QTableWidgetItem{
		/**
		 * Sort key for the icon-only columns, which have no text to sort by.
		 */
		public int map;
		
		public SortableQTableWidgetItem(int level){
			super();
			this.map=level;
		}
		
		/**
		 * Qt's less-than hook for sorting. It compares only the integer keys and casts the other
		 * item, so it relies on every item in the sorted column being of this type, as the items
		 * in columns 4 to 7 are.
		 */
		public boolean operator_less(QTableWidgetItem other){
			if(map<((SortableQTableWidgetItem)other).map)
				return true;
			else
				return false;
		}
	}
	
	/* --------------------------------------------------------- *
	 * document listing
	 * --------------------------------------------------------- */
	
	/**
	 * Populate the list with the given search results
	 * @param infos
	 */
	private void updateListOfDocuments(final Collection<DocumentSearchResultEntry> infos){
		// Runs on the GUI thread and blocks the calling updater thread until the table has been
		// rebuilt.
		QApplication.invokeAndWait(new Runnable(){
			public void run() {
				//remove all rows
				System.out.println("---- updating document list, count: "+infos.size());
				// Sorting stays off during the rebuild so rows remain where insertRow put them. It
				// is switched back on at the end, which re-sorts by the chosen column.
				listDocuments.setSortingEnabled(false);
				while(listDocuments.rowCount()>0) listDocuments.removeRow(0);
				for(DocumentSearchResultEntry e: infos){
					DocumentInfo di=e.doc;
					//insert new row
					int row=listDocuments.rowCount();
					listDocuments.insertRow(row);
					
					//the exist items need special treatment
					QTableWidgetItem itemExistLocal=new SortableQTableWidgetItem(sortableLevelExist(e.existLocal));
					setIconExistLocal(itemExistLocal,e.existLocal);
					
					QTableWidgetItem itemExistRemote=new SortableQTableWidgetItem(sortableLevelExist(e.existRemote));
					setIconExistRemote(itemExistRemote,e.existRemote);
					
					// Modified and conflict keys are 1 or 0, so an ascending sort lists unflagged
					// documents first.
					QTableWidgetItem itemModified=new SortableQTableWidgetItem(di.revstatus.isModified()?1:0);
					if(di.revstatus.isModified()) itemModified.setIcon(iconDocModified);

					QTableWidgetItem itemConflict=new SortableQTableWidgetItem(e.isConflict()?1:0);
					if(e.isConflict()) itemConflict.setIcon(iconDocConflict);
					
					//populate columns	
					QTableWidgetItem itemAuthor=new QTableWidgetItem(di.author.getName());
					itemAuthor.setToolTip(di.author.toString());
					listDocuments.setItem(row,0,itemAuthor);
					listDocuments.setItem(row,1,new QTableWidgetItem(QTutil.formatDateTime(di.dateCreate)));
					// The score is stored as text; resizeTableColumns hides this column.
					listDocuments.setItem(row,2,new QTableWidgetItem(""+e.score));
					// signedStateString throws for any state other than the three it knows, which
					// would abort this rebuild.
					listDocuments.setItem(row,3,new QTableWidgetItem(signedStateString(di.revstatus.getSignedState())));
					
					listDocuments.setItem(row,4,itemExistLocal);
					listDocuments.setItem(row,5,itemExistRemote);
					listDocuments.setItem(row,6,itemModified);
					listDocuments.setItem(row,7,itemConflict);
	
					listDocuments.setItem(row,8,new QTableWidgetItem(di.title));
					// The DocumentID is stored on column 0, so getSelectedDocuments can map any
					// selected cell in the row back to it.
					listDocuments.item(row,0).setData(Qt.ItemDataRole.UserRole,di.documentID);
					for(int i=0;i<listDocuments.columnCount();i++){
						// The flag list leaves out ItemIsEditable, so cells are read-only but
						// still selectable and draggable for the DragOnly mode.
						listDocuments.item(row,i).setFlags(Qt.ItemFlag.ItemIsSelectable,Qt.ItemFlag.ItemIsEnabled,Qt.ItemFlag.ItemIsDragEnabled);
					}
					
				}
				listDocuments.setSortingEnabled(true);
				resizeTableColumns();
			}
		});
	}
	
	/**
	 * Searches with lastQuery on the updater's thread, then hands the results to the private
	 * overload. On an IOException the error is shown and the list is still rebuilt from the empty
	 * collection, so the table ends up cleared.
	 */
	public void updateListOfDocuments(){
		//this is performed asynchronously
		updater.update(new Runnable(){
			public void run() {
				Collection<DocumentSearchResultEntry> infos=new LinkedList<DocumentSearchResultEntry>();
				try {
					infos.addAll(client.searchDocuments(lastQuery));
				} catch (IOException e) {
					printError("An error occured when trying to refresh the document list",e);
				}
				updateListOfDocuments(infos);
			}
		});
	}
	
	/**
	 * Get a string from a signed state
	 * @param s
	 * @return
	 */	
	public String signedStateString(SignedState s){
		// Maps the three known states to translated labels. Any other value, null included, falls
		// through to the RuntimeException.
		if(s==SignedState.Signed) return tr("Signed");
		if(s==SignedState.Unsigned) return tr("Unsigned");
		if(s==SignedState.Witnessed) return tr("Witnessed");
		throw new RuntimeException("Unhandled signed state");
	}
	
	/**
	 * Set the correct icon in the list to signify if a document is stored on the server or not
	 * @param item
	 * @param e
	 */
	private void setIconExistRemote(QTableWidgetItem item,DocumentSearchResultEntry.Exists e){
		// An item gets no icon for any value other than YES or PARTIAL; the local variant below
		// works the same way.
		if(e==DocumentSearchResultEntry.Exists.YES) item.setIcon(iconDocStoredCompleteRemote);
		else if(e==DocumentSearchResultEntry.Exists.PARTIAL) item.setIcon(iconDocStoredPartialRemote);
	}
	private void setIconExistLocal(QTableWidgetItem item,DocumentSearchResultEntry.Exists e){
		if(e==DocumentSearchResultEntry.Exists.YES) item.setIcon(iconDocStoredCompleteLocal);
		else if(e==DocumentSearchResultEntry.Exists.PARTIAL) item.setIcon(iconDocStoredPartialLocal);
	}
	
	/**
	 * Sort key for the existence columns: YES gives 0, PARTIAL gives 1 and any other value gives
	 * 2. Ascending sort therefore shows complete copies, then partial ones, then the rest; for
	 * example YES, NO, PARTIAL map to 0, 2, 1 and sort as YES, PARTIAL, NO.
	 */
	private int sortableLevelExist(DocumentSearchResultEntry.Exists e){
		if(e==DocumentSearchResultEntry.Exists.YES) return 0;
		if(e==DocumentSearchResultEntry.Exists.PARTIAL) return 1;
		return 2;
	}

	/* --------------------------------------------------------- *
	 * document actions
	 * --------------------------------------------------------- */


	/* ------------- creation actions --------------- */
	
	/**
	 * Create a new document tab
	 */
	public void actionNewDocument(){
		//create a new document for the current author and open it
		AuthorProfile ai = client.getCurrentUserProfile();
		// Without a current profile, no DocumentInfo can be created, so only the error is shown.
		if(ai==null)
			printError(strErrorNoCurAuthor);
		else{
			// The new document exists only in memory here and is opened directly, with no
			// background load.
			DocumentInfo info=ai.createNewDocumentInfo();
			LabstoryDocument doc=new LabstoryDocument(info);
			displayDocument(client, doc);
		}
	}

	/**
	 * Create a new document that is based on a template
	 */
	public void actionNewFromTemplate(){
		// The check requires exactly one selected document; the ID itself is then read from column
		// 0 of the current row.
		Set<DocumentID> ids = getSelectedDocuments();
		if(ids.size()!=1)
			printError(strErrorSelectOneDocument);
		else{
			final DocumentID id=(DocumentID)listDocuments.item(listDocuments.currentRow(),0).data(Qt.ItemDataRole.UserRole);
			
			// Loading runs in a background task with a progress dialog. The task is passed to
			// getDocument, and load errors go to the task's own error channel.
			QDownloadProgressDialog.runDialog(new QBackgroundTask(){
				public void run() {
					try {
						LabstoryDocument doc = client.getDocument(id,this);
						// newFromTemplate moves onto the GUI thread itself, so it can be called
						// from this background thread.
						newFromTemplate(client, DocumentOverviewPane.this, doc);
					} catch (IOException e) {
						this.printError(strErrorLoadingDocument, e);
					}
				}
			});
		}
	}
	
	/**
	 * Create a new document from a template
	 */
	static void newFromTemplate(final Client client, final QWidget source, final LabstoryDocument doc){
		// Blocks the caller until the GUI thread has checked for an author, replaced doc.info in
		// place with template-derived info for that author and opened the window. If no author is
		// selected, nothing opens.
		QApplication.invokeAndWait(new Runnable(){
			public void run() {
				if(QTutil.checkAuthorSelected(client, source)){
					AuthorProfile ai = client.getCurrentUserProfile();
					doc.info=DocumentInfo.newFromTemplate(ai,doc.info);
					displayDocument(client, doc);
				}
			}
		});
	}
	
	/* ------------- single document selection actions (may affect multiple documents) --------------- */
		
	public void actionAskSign(){
		askAttention(ATTN_SIGN);
	}
	
	public void actionAskAttention(){
		askAttention(ATTN_ATTN);
	}
	
	/**
	 * Kind selectors for askAttention; any value other than ATTN_SIGN produces an attention
	 * request.
	 */
	private final int ATTN_SIGN=1;
	private final int ATTN_ATTN=2;
	
	/**
	 * Needs a connection, a current author and a non-empty selection, and reports each missing one
	 * with its own error. It then uploads one notification per document and recipient pair, so 2
	 * documents and 3 recipients send 6. A null result from the recipient dialog sends nothing,
	 * and the first IOException stops the remaining uploads.
	 */
	private void askAttention(int type){
		if(!checkConnected()) return;
		if(!checkAuthorSelected()) return;
		AuthorID from=client.getCurrentUserProfile().authorID;
		Set<DocumentID> docs=getSelectedDocuments();
		if(docs.isEmpty()){
			printError(strErrorNoDocumentSelected);
			return;
		}

		try {
			Collection<AuthorID> authors=DialogSelectRecipients.openDialog(client);
			if(authors!=null){
				for(DocumentID did:docs)
				for(AuthorID to:authors){
					Notification n;
					if(type==ATTN_SIGN){
						n=new NotificationRequestSignature(from,to,did);
					}else{
						n=new NotificationRequestAttention(from,to,did);
					}
					// Each notification is uploaded under the ID it calculates for itself.
					client.conn.uploadNotification(n.calculateID(), n);
				}
			}
		} catch (IOException e) {
			printError(strErrorSendingNotification,e);
		}

		
	}
	
	/**
	 * Collects the ID from column 0 of each row that has a selected cell. Row selection selects
	 * all nine cells of a row, and the set reduces those to one ID per row. Returns an empty set
	 * when nothing is selected.
	 */
	public Set<DocumentID> getSelectedDocuments(){
		Set<DocumentID> rows=new HashSet<DocumentID>();
		for(QTableWidgetItem i:listDocuments.selectedItems()){
			rows.add((DocumentID)listDocuments.item(i.row(),0).data(Qt.ItemDataRole.UserRole));
		}
		return rows;
	}
	
	/**
	 * Needs a connection. It asks for confirmation, then removes each selected document on the
	 * server; the first failure stops the loop and is reported. The list is refreshed in every
	 * case, including an empty selection or a No answer.
	 */
	public void actionDeleteRemoteDocument(){
		if(!checkConnected()) return;
		final Set<DocumentID> rows=getSelectedDocuments();
		
		if(!rows.isEmpty()){
			QMessageBox.StandardButton ret=QMessageBox.information(this, QtProgramInfo.programName, tr("Do you really want to delete selected documents at the server?"), 
					QMessageBox.StandardButton.Yes,QMessageBox.StandardButton.No);
			if(ret==QMessageBox.StandardButton.Yes){
				try {
					for(DocumentID id:rows)
						client.conn.removeDocument(id);
				} catch (IOException e) {
					this.printError(strErrorDeletingDocument, e);
				}
			}
		}
		updateListOfDocuments();
	}
	
	/**
	 * Same flow as the remote delete, but it removes documents from local storage and needs no
	 * connection.
	 */
	public void actionDeleteDocument(){
		final Set<DocumentID> rows=getSelectedDocuments();
		
		if(!rows.isEmpty()){
			QMessageBox.StandardButton ret=QMessageBox.information(this, QtProgramInfo.programName, tr("Do you really want to delete selected documents?"), 
					QMessageBox.StandardButton.Yes,QMessageBox.StandardButton.No);
			if(ret==QMessageBox.StandardButton.Yes){
				try {
					for(DocumentID id:rows)
						client.removeDocumentLocally(id);
				} catch (IOException e) {
					this.printError(strErrorDeletingDocument, e);
				}
				
			}
		}
		updateListOfDocuments();
	}
	
	
	/**
	 * A single selected document is exported to a file the user names. Several are written into a
	 * chosen directory, each under the name suggested for its ID. A cancelled dialog returns null
	 * and ends without exporting. Loading and writing run in a background task, and the first
	 * IOException ends the batch.
	 */
	public void actionExportPDF(){
		final Set<DocumentID> rows=getSelectedDocuments();
		
		if(!rows.isEmpty()){
			if(rows.size()==1){
				final DocumentID did=rows.iterator().next();
				final File f=QTutil.saveFileDialog(this, tr("Name of exported document"),
						QTutil.suggestedPDFname(did), "pdf",
						QTutil.buildFileDialogSupportedFormatsFilter("Portable Document Format",Arrays.asList("pdf")));
				
				if(f!=null){
					QDownloadProgressDialog.runDialog(new QBackgroundTask(){
						public void run() {
							try {
								LabstoryDocument doc = client.getDocument(did,this);												
								LabstoryQtPDF.outputPDF(DocumentOverviewPane.this,client,doc,f);
							} catch (IOException e) {
								printError(
										tr("Error writing PDF"),e);
							}	
						}
					});
				}
			}else{ //Ask where to store it. Name is automatic.
				final File fDirectory=QTutil.openExistingDirectoryDialog(this, tr("Location of all exported documents"), tr("Save"));
				if(fDirectory!=null){
					QDownloadProgressDialog.runDialog(new QBackgroundTask(){
						public void run() {
							try {
								for(DocumentID did:rows){
									LabstoryDocument doc = client.getDocument(did,this);												
									LabstoryQtPDF.outputPDF(DocumentOverviewPane.this,client,doc,
											new File(fDirectory,QTutil.suggestedPDFname(did)));
								}
							} catch (IOException e) {
								printError(
										tr("Error writing PDF"),e);
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Opens one print dialog, then prints each selected document on that printer in turn from a
	 * background task. Cancelling the dialog prints nothing.
	 */
	public void actionPrint(){
		final Set<DocumentID> rows=getSelectedDocuments();
		
		if(!rows.isEmpty()){
			final QPrinter printer=LabstoryQtPDF.openPrintDialog(this);
			if(printer!=null){
				QDownloadProgressDialog.runDialog(new QBackgroundTask(){
					public void run() {
						try {
							for(DocumentID did:rows){
								LabstoryDocument doc = client.getDocument(did,this);												
								LabstoryQtPDF pdf=new LabstoryQtPDF(client,doc);
								pdf.print(printer);
							}
						} catch (IOException e) {
							printError(
									tr("Error writing PDF"),e);
						}
					}
				});
			}
		}	
	}
	

	/**
	 * Works on exactly one selected document: it fetches the document's permissions from the
	 * server, lets the user edit them and stores the result. The server call receives both the old
	 * and the edited permissions. A null result from the dialog saves nothing.
	 */
	public void actionDocumentPermissions(){
		Set<DocumentID> rows=getSelectedDocuments();
		if(rows.size()==1){
			DocumentID id=rows.iterator().next();
			DocumentPermission dp=null;
			try {
				dp=client.conn.getDocumentPermissions(id);
			} catch (IOException e) {
				this.printError(strErrorFetchingPermissions,e);
				return;
			}
			DocumentPermission newdp=DocumentPermissionsDialog.run(client, dp);
			if(newdp!=null){
				//save
				try {
					this.client.conn.setPermissionsForDocument(id, dp, newdp);
				} catch (IOException e) {
					printError(tr("Error storing permissions"),e);
				}
			}			
		}else{
			this.printError(strErrorSelectOneDocument);
		}
	}
	
	/* ------------- view actions --------------- */
	
	
	/**
	 * Action for double clicking on a line.
	 */
	public void actionOpenDocument(){
		// Uses the current row's ID; the load and the choice of how to open it happen in
		// displayDocument(QWidget, Client, DocumentID).
		final DocumentID id=(DocumentID)listDocuments.item(listDocuments.currentRow(),0).data(Qt.ItemDataRole.UserRole);
		displayDocument(this,client, id);
	}
	
	/**
	 * Reads the current row's document from local storage and prints each object's text form to
	 * standard error. A row with no ID does nothing, and IO errors are only printed.
	 */
	public void actionWriteDocumentToLog(){
		try {
			DocumentID id;
			id = (DocumentID)listDocuments.item(listDocuments.currentRow(),0).data(Qt.ItemDataRole.UserRole);
			if(id!=null){
				LabstoryDocument doc;
				doc = client.storage.getDocument(id);
				for(int i=0;i<doc.getObjectCount();i++){
					DocumentObject ob=doc.getObjectByIndex(i);
					System.err.println(DocumentIO.tfForObject(ob));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	
	/* ------------- signature actions --------------- */
	
	/**
	 * Sign document
	 */
	public void actionSign(){
		// Loads all selected documents in one background task before the signing dialog opens, and
		// creates the dialog on the GUI thread through invokeLater. A single load failure reports
		// an error, and no dialog opens.
		final Set<DocumentID> docs = getSelectedDocuments();
		if(!docs.isEmpty()){
			QDownloadProgressDialog.runDialog(new QBackgroundTask(){
				public void run() {
					try {
						// Final so that the GUI-thread runnable can use the completed list.
						final List<LabstoryDocument> d=new LinkedList<LabstoryDocument>();
						for(DocumentID id:docs){
							LabstoryDocument doc = client.getDocument(id,this);
							d.add(doc);
						}
						QApplication.invokeLater(new Runnable(){
							public void run() {
								new DialogSignMultiple(client,d);	
							}
						});
					} catch (IOException e) {
						this.printError(strErrorLoadingDocument, e);
					}
				}
			});
		}
	}
	
	/**
	 * Create a viewer for a DocumentID, loading the document in the background.
	 * @param id
	 */
	public static void displayDocument(final QWidget source,final Client client, final DocumentID id){
		// Loads a document by ID in the background, then posts a DocumentOpenAction to the GUI
		// thread, which handles the not-found and template cases. The message is translated before
		// the background task starts.
		final String strDocumentNotFound = QCoreApplication.translate("qtutil","Document not found");
		QDownloadProgressDialog.runDialog(new QBackgroundTask(){
			public void run() {
				LabstoryDocument doc;
				try {
					doc=client.getDocument(id,this);
					// Posted without waiting, so the background task finishes while the GUI thread
					// decides how to open the document.
					QApplication.invokeLater(new DocumentOpenAction(this,doc,strDocumentNotFound,source,client));
				} catch (IOException e) {
					this.printError(strErrorLoadingDocument, e);
				}
				
			}
		});
	}
	
	/**
	 * Create a viewer for a static LabstoryDocument
	 * This is typically called in response to a viewing request in the GUI.
	 * @param doc
	 */
	static void displayDocument(final Client client, final LabstoryDocument doc){
		// Opens a window for an in-memory document. invokeAndWait lets it be called from
		// background tasks as well as from the GUI thread, and it returns once the window is
		// shown.
		QApplication.invokeAndWait(new Runnable(){
			public void run() {
				DocumentWindow dview = new DocumentWindow(client,doc);
				dview.resize(600,500);
				dview.show();
			}
		});
	}
	
	
	
	/**
	 * Needs a current author, then commits each selected document locally. A document with no
	 * changes gets a message and the loop goes on, while an IOException stops the rest. The list
	 * is refreshed afterwards so the modified column updates.
	 */
	public void actionCommit(){
		if(!this.checkAuthorSelected()) return;
		Set<DocumentID> ids=getSelectedDocuments();
		try {
			for(DocumentID id:ids)
				if(!client.commitChangesLocally(id))
					printError(tr("The document contains no changes to commit"));
		} catch (IOException e) {
			printError(tr("Error committing document"),e);
		}
		updateListOfDocuments();		
	}
	
	
	/**
	 * Both printError variants show the message with this pane as the parent widget.
	 */
	public void printError(String text){
		QTutil.printError(this,text);
	}
	
	public void printError(String text, Exception e){
		QTutil.printError(this,text,e);
	}
	
	/**
	 * Check that a current author is selected.
	 * If not, report it to the user interface via printError
	 * @return false if no author is selected
	 */
	private boolean checkAuthorSelected() {
		if(client.getCurrentUserProfile()==null){
			printError(strErrorNoCurAuthor);
			return false;
		}else return true;
	}
	
	/**
	 * Check if connection to server has been established
	 * @return
	 */
	private boolean checkConnected() {
		// A null connection means no server session exists.
		if(client.conn==null){
			printError(tr("Not connected to server"));
			return false;
		}else return true;
	}

	
	public void actionRefresh(){
		updateListOfDocuments();
	}
	
	/**
	 * Modified documents are committed before upload so the upload carries the changes. A missing
	 * author or a failed commit is turned into an IOException, which ends the whole loop and is
	 * reported along with its message.
	 */
	public void actionUploadSelected(){
		//check server
		if(checkConnected()){
			// The listener only logs progress to standard output.
			Task.TaskListener listener=new Task.TaskListener(){
				public void taskUpdate(Task d) {
					System.out.println("upd");
				}
				public void taskFinished(Task d) {
					System.out.println("finished");
				}
			};

			Set<DocumentID> ids=getSelectedDocuments();
			try{
				for(DocumentID id:ids){
					//if the document is modified, try committing
					if(client.storage.getRevisionStatus(id).isModified()){
						if(!checkAuthorSelected()) throw new IOException(tr("No author selected"));
						if(!client.commitChangesLocally(id)) throw new IOException(tr("Error committing changes"));
					}
					
					client.conn.uploadDocument(client, listener, id);
				}
			}catch (IOException e) {
				printError(tr("Error uploading documents")+": "+e.getMessage(),e);
			}
		}
		// The refresh runs even when there is no connection.
		updateListOfDocuments();
	}
	
	public void actionDownloadSelected(){
		//check server
		if(!checkConnected()) return;
		
		Set<DocumentID> ids=getSelectedDocuments();
		
		try {
			// Starts one download per selected document and returns without waiting for them or
			// refreshing the list.
			Task.TaskListener listener=new Task.TaskListener(){
				public void taskUpdate(Task d) {
					System.out.println("upd");
				}
				public void taskFinished(Task d) {
					System.out.println("finished downloading");
				}
			};

			for(DocumentID id:ids){
				client.conn.downloadDocument(client, listener, id);
			}
		} catch (IOException e) {
			printError(tr("Error downloading documents"),e);
		}
	}
	
	/**
	 * Synchronize and upload all documents
	 */
	public void actionSynchronizeAll(){
		// The listener only logs progress to standard output.
		Task.TaskListener listener=new Task.TaskListener(){
			public void taskUpdate(Task d) {
				System.out.println("upd");
			}
			public void taskFinished(Task d) {
				System.out.println("finished");
			}
		};
		try{
			LinkedList<DocumentID> documentsToSynch=new LinkedList<DocumentID>();
			boolean needCommit=false;
			// Searches with a null query, independent of lastQuery and the current search.
			Collection<DocumentSearchResultEntry> col= client.searchDocuments(null);
			for(DocumentSearchResultEntry e:col){		
				// Only entries with a partial copy on at least one side are synchronised; entries
				// where neither side is PARTIAL are skipped.
				if((e.existLocal==DocumentSearchResultEntry.Exists.PARTIAL)||
						(e.existRemote==DocumentSearchResultEntry.Exists.PARTIAL)){
					//only synch if it needs it
					DocumentID id=e.doc.documentID;
					documentsToSynch.add(id);
					//we also need to commit
					if(client.storage.getRevisionStatus(id).isModified())
						needCommit=true;
				}
			}
			System.out.println("To commit: "+documentsToSynch);
			boolean autoCommit=true;
			// The question is asked once for all modified documents; a No answer later skips each
			// modified document entirely.
			if(needCommit){
				//need to commit
				QMessageBox.StandardButton ret=QMessageBox.information(this, QtProgramInfo.programName, tr("There are uncommitted documents. Do you wish to commit and upload these as well?"), 
						QMessageBox.StandardButton.Yes,QMessageBox.StandardButton.No);
				autoCommit=ret==QMessageBox.StandardButton.Yes;
			}
			
			// The empty check comes after the prompt, but needCommit can only be set for documents
			// added to the list, so the prompt never appears when the list is empty.
			if(documentsToSynch.isEmpty()){
				printError(tr("All documents already synchronized"));
				return;
			}
			
			for(DocumentID id:documentsToSynch){
				boolean doSynch=true;
				if(client.storage.getRevisionStatus(id).isModified()){
					if(autoCommit){
						if(!checkAuthorSelected()) throw new IOException(tr("No author selected"));
						if(!client.commitChangesLocally(id)) throw new IOException(tr("Error committing changes"));						
					} else doSynch=false;
				}
				
				if(doSynch){
					try {
						// The upload starts only after the download has finished. An interruption
						// is rethrown as an IOException, which ends the loop.
						client.conn.downloadDocument(client, listener, id).join();
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
					client.conn.uploadDocument(client, listener, id);
				}
			}
		}catch (IOException e) {
			printError(tr("Error synchronizing"),e);
		}
	}
	
	/**
	 * Revert the changes for the document
	 */
	public void actionRevertChanges(){
		// After confirmation, reverts each selected document. The first document with nothing to
		// revert shows a message and stops the loop, so the documents after it stay unreverted.
		Set<DocumentID> ids=getSelectedDocuments();
		if(ids.isEmpty()){
			printError(tr(strErrorSelectADocument));
		}else{
			QMessageBox.StandardButton ret=QMessageBox.information(this, QtProgramInfo.programName, 
					strConfirmRevert, 
					QMessageBox.StandardButton.Yes,QMessageBox.StandardButton.No);
			if(ret==QMessageBox.StandardButton.Yes){
				try {
					for(DocumentID id:ids)
						if(!client.revertLocalChanges(id)){
							printError(tr("There are no changes since last commit to revert"));
							break;
						}
				} catch (IOException e) {
					printError(tr("Error reverting document"),e);
				} 
				this.updateListOfDocuments();
			}
		}
	}
	
	/**
	 * Show document's revision history
	 */
	public void actionVersionGraph(){
		// Opens the revision editor only when exactly one document is selected.
		Set<DocumentID> ids=getSelectedDocuments();
		if(ids.size()==1){
			WindowRevisionsEditor w=new WindowRevisionsEditor(client, ids.iterator().next());
			w.resize(600,500);
			w.show();
		}else{
			printError(tr(strErrorSelectOneDocument));
		}
	}
	
	
	/**
	 * Called by the search panel; the new query replaces lastQuery and triggers an asynchronous
	 * relist.
	 */
	public void searchParametersChanged(DocumentQuery q) {
		lastQuery=q;
		updateListOfDocuments();
	}


	/*
	 * (non-Javadoc)
	 * @see org.pelretra.labnote.qtclient.document.search.SearchParametersListener#getCurrentQuery()
	 */
	public DocumentQuery getCurrentQuery() {
		return lastQuery;
	}


	/**
	 * May be called from any thread, so the work is posted to the GUI thread. A null state means
	 * success. A BadPasswordException gets its own message and any other exception a generic one.
	 * The server buttons follow whether client.conn is set at the time the runnable runs.
	 */
	public void eventConnectionChanged(final IOException state) {
		QApplication.invokeLater(new Runnable(){
			public void run() {
				//Update list, because this might contain new documents...
				updateListOfDocuments();
				
				boolean enable=client.conn!=null;
				for(QWidget w:widgetsForServer)
					w.setEnabled(enable);
				
				if(state!=null&&(state instanceof BadPasswordException))
						printError(tr("Bad password"));
				else if(state!=null)
						printError(tr("Failed to connect to server"));
			}
		});

	}

	/**
	 * Author changed, update required.
	 */
	public void authorChanged() {
		// Takes the search panel's current query in place of lastQuery, then relists.
		lastQuery=searchPanel.getQuery();
		updateListOfDocuments();
	}
	
}
