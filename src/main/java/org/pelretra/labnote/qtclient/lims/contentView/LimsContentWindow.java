/*
 * Builds a window for browsing LIMS database content. Results are shown as a table and as a list,
 * with a tab for view settings, a search widget below and a row of buttons. Any change to the
 * search or to the view settings calls updateRecordsViews. That method packs the current view,
 * query and hit limit into a LimsContentQueryResult and puts it in a single slot read by the
 * LimsQueryUpdater worker thread. The worker computes the result against the table manager off the
 * GUI thread. Through invokeLater it then hands the result to the table and list widgets and
 * updates the entry count label. Closing the window raises a stop flag and notifies the worker.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QInputDialog;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QTabWidget;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.lims.search.WidgetDatabaseSearch;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Window for browising table (eg LIS) data
 */
public class LimsContentWindow extends QWidget{

    /**
     * Client connected to server
     */
    private Client client;

    /**
     * Main widget: table 
     */
    private QTabWidget viewTabs=new QTabWidget();
    
    /**
     * The order in which these three are added as tabs in the constructor fixes their tab indices
     * (table 0, list 1, settings 2), and getSelectedRecords relies on that order.
     */
    private LimsContentWidgetTable viewTable;
    private LimsContentWidgetList viewList;
    private LimsContentWidgetSettings viewSettings;

    /**
     * Used to get table data declarations
     */
    LimsTableManagerBase limsManager;

    
    /**
     * 
     * Widget for defining the query 
     */
    private WidgetDatabaseSearch pSearch;
    
    
    /**
     * Close window
     */
    private final QPushButton bClose=new QPushButton(tr("Close"));

    /**
     * Erase selected records
     */
    private final QPushButton bEraseRecords=new QPushButton(new QIcon(QtLabstoryResource.imgTableRemoveRow),tr("Erase records"));
       
    /**
     * Save view
     */
    private final QPushButton bSaveView=new QPushButton(tr("Save view"));
    
    

    /**
     * Show number of entries
     */
    private final QLabel labelNumEntry=new QLabel();
    
    
    
    /**
     * Run queries through this thread
     */
    private LimsQueryUpdater updateThread=new LimsQueryUpdater();
    
    /**
     * Query to be computed, guarded by synchronizing on updateThread
     */
    private LimsContentQueryResult queryToCompute=null;
    
    /**
     * If true, stop the query thread
     */
    private boolean stopQueryThread=false;
    
    /**
     * Max number of hits
     */
    private QSpinBox spMaxHits=new QSpinBox();
    
    
    /**
     * Add a table to the view. 
     */
    public void addTable(LimsTableReference ref) {
        // Only the settings tab is told about the table; this method itself starts no query.
        this.viewSettings.addTable(ref);
    }

    
    

    
    
    public LimsContentWindow(Client client){
        // The base table manager for this client is shared by the search widget, the list widget
        // and the worker thread that computes queries.
        this.limsManager=LimsTableManagerBase.getBaseInstance(client);
        this.client=client;

        pSearch=new WidgetDatabaseSearch(limsManager);
        

        // viewSettings must exist before updateRecordsViews runs, since it supplies both the view
        // and the available columns.
        viewSettings=new LimsContentWidgetSettings(client);
        viewTable=new LimsContentWidgetTable(client);
        viewList=new LimsContentWidgetList(client, limsManager);
        viewTabs.addTab(viewTable, null, tr("Show as table"));
        viewTabs.addTab(viewList, null, tr("Show as list"));
        viewTabs.addTab(viewSettings, null, tr("View settings"));
        

        // The hit limit ranges from 0 to 100000 and starts at 50; its value is copied into
        // maxresult on each refresh.
        spMaxHits.setMinimum(0);
        spMaxHits.setMaximum(100000);
        spMaxHits.setValue(50);

        
        QHBoxLayout layoutButtons=new QHBoxLayout();
        layoutButtons.addWidget(bEraseRecords);
        layoutButtons.addWidget(bSaveView);
        layoutButtons.addWidget(new QLabel("Max hits:"));
        layoutButtons.addWidget(spMaxHits);
        layoutButtons.addWidget(labelNumEntry);            
        layoutButtons.addStretch();
        layoutButtons.addWidget(bClose);
        layoutButtons.setSpacing(0);
        layoutButtons.setMargin(0);


        //Setup callbacks
        viewSettings.queryChanged.connect(this, "actionSearch()");
        // A changed view and a new search both lead to the same refresh path.
        pSearch.searched.connect(this, "actionSearch()");

        pSearch.setSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Minimum);
        
        bClose.clicked.connect(this, "actionClose()");
        bEraseRecords.clicked.connect(this, "actionEraseRecords()");
        bSaveView.clicked.connect(this,"actionSaveView()");
        
        
        //Create layout
        QVBoxLayout totalLayout=new QVBoxLayout();
        totalLayout.addWidget(viewTabs);
        totalLayout.addWidget(pSearch);
        totalLayout.addLayout(layoutButtons);
        totalLayout.setSpacing(0);
        totalLayout.setMargin(0);
        this.setLayout(totalLayout);

        // The worker is started before the first refresh below. It reads the slot before it waits,
        // so the initial query is computed even if the notify comes before the worker reaches
        // wait.
        updateThread.start();
        
        
        
        // Runs an initial query so the window has content before the user searches.
        this.updateRecordsViews();

        this.setWindowTitle(QtProgramInfo.programName + " - " +tr("View database content"));
        QtLabstoryResource.setWindowIcon(this);
        this.setMinimumWidth(500);
        this.setVisible(true);

    }
    


    /**
     * Save current view
     */
    public void actionSaveView() {
        try {
            // Nothing is saved unless checkAuthorSelected returns true.
            if(QTutil.checkAuthorSelected(client, this)){
                LimsView view=viewSettings.getLimsView();
                // The dialog is prefilled with the current view name; a null or empty answer
                // stores nothing.
                String n=QInputDialog.getText(this, QtProgramInfo.programName, tr("Name of view"), QLineEdit.EchoMode.Normal,view.name);
                if(n!=null && !n.equals("")){
                    viewSettings.viewName=n;
                    view.name=n;

                    // The named view is added to the current user's favourites and the whole
                    // profile is stored back through the client; an IOException from this is shown
                    // as an error dialog.
                    client.getCurrentUserProfile().addFavourite(view);
                    client.storeProfile(client.getCurrentUserProfile());
                    
                }
            }
        } catch (IOException e) {
            QTutil.printError(this,tr("Error storing database view"),e);
        }
    }
    
    
    public void actionRefresh(){
        updateRecordsViews();
    }
    
    public void actionClose(){
        close();
    }
    public  void actionSearch(){
        updateRecordsViews();
    }
    
    /**
     * Erase the selected records
     */
    public void actionEraseRecords(){
        // The selection comes from whichever tab is showing; on the settings tab it is empty,
        // which leads to the error message.
        Set<LimsRecordReference> recs=getSelectedRecords();
        if(!recs.isEmpty()){
            // Nothing is deleted here: the references are gathered into a delete-records document
            // object, which is copied to the clipboard for the user to paste into a document.
            DocumentObjectLimsDeleteRecords dob=new DocumentObjectLimsDeleteRecords();
            for(LimsRecordReference r:recs){
                dob.delete(r);
            }
            QTutil.copyObjectToClipboard(dob);
            QMessageBox.information(this, QtProgramInfo.programName, tr("Delete records section copied to clipboard. Paste it into a new document to execute it"));
        }else{
            printError(tr("No records selected, or cannot determine their origin"));
        }
    }

    
    public void printError(String text){
        QTutil.printError(this, text);
    }
    public void printError(String text, Exception e){
        QTutil.printError(this, text, e);
    }


    /**
     * Get the records that are currently selected
     * @return List of selected records, empty list if none
     */
    public Set<LimsRecordReference> getSelectedRecords() {
        // Tab indices match the addTab order in the constructor: 0 is the table and 1 is the list,
        // and any other tab gives an empty set.
        if(viewTabs.currentIndex()==0){
            return viewTable.getSelectedRecords();
        }else if(viewTabs.currentIndex()==1){
            return viewList.getSelectedRecordReferences();
        }else{
            return new HashSet<LimsRecordReference>();
        }
    }

    /**
     * Change view 
     * @param view New view
     */
    public void setLimsView(LimsView view) {
        viewSettings.setLimsView(view);
        this.actionRefresh();
    }



    
    /**
     * Refresh contents of record views from the database.
     * This method is lightweight and only hands the query to the worker thread
     */
    private void updateRecordsViews() {
        // The search widget's column choices are refreshed from the current view settings before
        // the query is read from it.
        this.pSearch.updateAvailableColumns(viewSettings.getAvailableColumns());

        LimsContentQueryResult rs=new LimsContentQueryResult();
        rs.view=viewSettings.getLimsView();
        rs.query=pSearch.getQuery();
        
        rs.maxresult=spMaxHits.value();
        System.err.println("---- "+rs.maxresult);

        // Only one pending query is kept. If the worker has not yet taken the previous one, it is
        // overwritten, so a burst of changes computes just the latest. Writing and notifying under
        // the updateThread lock pairs with the worker's wait on the same object.
        synchronized (updateThread) {
            queryToCompute=rs;
            updateThread.notify();
        }
        
    }

    
    
    
    /**
     * Worker thread running in background. Do not write to the widget directly except in invokeLater
     */
    public class LimsQueryUpdater extends Thread{
        
        @Override
        public void run() {
            // Each pass takes and clears the pending query under the lock. With none pending it
            // waits until notified and then loops to read the slot again, so a wake-up without
            // work simply waits again.
            while(true){
                LimsContentQueryResult result;
                synchronized (this) {
                    result=queryToCompute;
                    queryToCompute=null;
                    if(result==null){
                        try {
                            this.wait();    //Wait indefinitely until there is more work
                        } catch (InterruptedException e) {
                            //Fine, continue
                        }
                    }
                }
                // The stop flag is checked after every wake-up, before any computation, so a query
                // still pending when the flag is seen is not computed.
                if(stopQueryThread){
                    return; //Exit thread
                }
                if(result!=null){
                    try {
                        setTextThreadSafe(tr("Querying..."));
                        // The query runs on this worker thread; only the label text before it and
                        // the widget updates after it go through invokeLater onto the GUI thread.
                        result.compute(limsManager);
                        
                        
                        // Widgets are touched only inside invokeLater, and the table and list both
                        // receive the same computed result object.
                        QApplication.invokeLater(new Runnable() {
                            /**
                             * Update text GUI elements when done
                             */
                            public void run() {
                                labelNumEntry.setText(tr("Got entries: ")+result.rs.getNumRows());
                                viewTable.setResult(result);
                                viewList.setResult(result);
                            }
                        });
                    } catch (IOException e) {
                        // On an I/O failure the label reports it and the loop goes back to take or
                        // wait for the next query.
                        setTextThreadSafe(tr("Failed to query"));
                        e.printStackTrace();
                    }
                } 
            }            
        }

        /**
         * Wraps a label update in invokeLater so the worker can report status without touching the
         * widget from its own thread.
         */
        private void setTextThreadSafe(final String txt){
            QApplication.invokeLater(new Runnable() {
                public void run() {
                    labelNumEntry.setText(txt);
                }
            });
        }
    }
    
    /**
     * Make sure to stop the working thread 
     */
    @Override
    protected void closeEvent(QCloseEvent event) {
        // Setting the flag and notifying under the updateThread lock wakes a worker that is
        // waiting; it then sees the flag and returns from run.
        synchronized (updateThread) {
            stopQueryThread=true;
            updateThread.notify();
        }
        super.closeEvent(event);
    }
    
    
    
    /**
     * Set so that search will match against the target in this QR
     * @param p
     */
    public void setQRsearch(RecordRefQR p) {
        // Forwards to the search widget; no refresh is started here.
        this.pSearch.setQRsearch(p);
    }

    
    
}
