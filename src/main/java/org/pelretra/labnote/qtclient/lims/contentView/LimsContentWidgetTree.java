package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QTreeView;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.resultset.ResultSetTree;
import org.pelretra.labnote.client.lims.resultset.ResultSetTreeItem;
import org.pelretra.labnote.qtclient.lims.section.insertTreeView.LimsRecordWidget;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * Display records in a tree format
 */
public class LimsContentWidgetTree extends QWidget{

    /**
     * Tree displaying the records
     */
    private QTreeView treeView=new QTreeView();

    /**
     * Layout for total layout and record widget
     */
    private QVBoxLayout totalLayout=new QVBoxLayout();
    
    

    /**
     * Current view
     */
    private LimsView view=new LimsView();

    /**
     * Current widget with record details
     */
    private QWidget recw;

    /**
     * Manager for the LIMS database
     */
    private LimsTableManager limsManager;




    /**
     * Create the layout for the tree widget for the content view
     */
    public LimsContentWidgetTree(Client client, LimsTableManager limsManager) {
        this.limsManager=limsManager;

        //Set up tree view
        treeView.header().hide();
        // The view gets an empty model up front, so it has a model and selection model before the
        // first query result arrives.
        treeView.setModel(new QResultSetTreeModel(new ResultSetTree()));
        totalLayout.addWidget(treeView);

        //Contruct layout
        this.setLayout(totalLayout);
        totalLayout.setContentsMargins(0,0,0,0);
        totalLayout.setSpacing(0);
        
        
        
    }
    
    
    
    
    /**
     * Update the record widget in response to a selection on the tree
     */
    public void updateRecordWidget(){
        //Remove any existing widget
        if(recw!=null){
            // Qt's removeWidget only detaches the widget from the layout and leaves it shown, so
            // it is hidden first to clear the old detail panel from the screen.
            recw.setVisible(false);
            totalLayout.removeWidget(recw);
            recw.disposeLater();
            recw=null;
        }

        //Write out the selected records: debug info
        System.err.println("update rec widget "+getSelectedRecords());


        //Update record view with a selected record
        Set<LimsTableRecord> set=getSelectedRecords();
        if(!set.isEmpty()){
            // Only one record is shown. With several selected, which one appears depends on
            // HashSet iteration order.
            LimsTableRecord record=set.iterator().next();

            DocumentObjectLimsTableDeclaration tableDecl=limsManager.getTableDeclaration(record.instanceForTable);

            recw=QTutil.withinTitledFrame(tr("Record data"),new LimsRecordWidget(limsManager, record, tableDecl));
            totalLayout.addWidget(recw);
        }

    }



    
    
    
    /**
     * Update the table with the entries from the database
     * @param result Result and parameters to display
     */
    public void updateTableContent(LimsContentQueryResult result) {
        try {
            //Prepare for new model
            ResultSetTree tree=new ResultSetTree();
            tree.updateContent(result.tableDeclarations, result.view, result.rs);
            // setModel gives the view a new selection model, so the selectionChanged connection
            // below must be made again after every model swap.
            treeView.setModel(new QResultSetTreeModel(tree));
            this.view=result.view;
            this.query=result.query;

            //Resetup signal for selection
            treeView.selectionModel().selectionChanged.connect(this,"updateRecordWidget()");

        } catch (IOException e) {
            printError(tr("Could not display the result"), e);
        }        
    }
    
    
    /**
     * Query of the currently displayed result
     */
    public LimsQuery query;
    
    public void printError(String text){
        QTutil.printError(this, text);
    }
    public void printError(String text, Exception e){
        QTutil.printError(this, text, e);
    }





    /**
     * Get all selected records. Can be empty
     */
    public Set<LimsRecordReference> getSelectedRecordReferences() {
        HashSet<LimsRecordReference> refs=new HashSet<LimsRecordReference>();
        for(QModelIndex i:treeView.selectionModel().selectedIndexes()){
            QResultSetTreeModel model=(QResultSetTreeModel) treeView.model();
            ResultSetTreeItem item=(ResultSetTreeItem) model.data(i, Qt.ItemDataRole.UserRole);
            // Items without a reference are skipped, so the result can hold fewer entries than the
            // selection.
            if(item.reference!=null)refs.add(item.reference);
        }
        return refs;
    }  
    


    public Set<LimsTableRecord> getSelectedRecords() {
        HashSet<LimsTableRecord> refs=new HashSet<LimsTableRecord>();
        for(QModelIndex index:treeView.selectionModel().selectedIndexes()){
            ResultSetTreeItem limsItem=(ResultSetTreeItem) treeView.model().data(index, Qt.ItemDataRole.UserRole);
            refs.add(limsItem.record);
        }
        return refs;
    }



    
    
    /**
     * Content is replaced first so that updateRecordWidget reads the new model's still empty
     * selection and drops the old detail panel.
     */
    public void setResult(LimsContentQueryResult result) {
        this.updateTableContent(result);
        this.updateRecordWidget();
    }
}
