/*
 * Modal dialog that builds a LimsForeignKey from a target table and one or more column pairs. The
 * table combo boxes list the manager's table references in sorted order. Choosing a table loads
 * its declaration into thisTableDecl or otherTableDecl, and every AttrRow refills its column
 * combos from those declarations. The source table is fixed by the constructor unless
 * allowChooseFrom adds a from-table combo. runDialog blocks until the dialog closes and returns
 * the key built by actionOK, or null.
 */
package org.pelretra.labnote.qtclient.lims.section.decl;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Dialog for creating a foreign key
 */
public class DialogCreateLimsForeignKey extends QDialog {
    
    private LimsTableManager limsManager;
    
    /**
     * Stays null until actionOK accepts the input, so runDialog returns null after Cancel or a
     * plain close.
     */
    private LimsForeignKey retFk;

    /**
     * Created only when allowChooseFrom is set; within this class, code that uses it checks the
     * flag or checks for null first.
     */
    private QComboBox cbFromTableRef;
    private QComboBox cbToTableRef = new QComboBox();

    final private QIcon iconRemove = new QIcon(QtLabstoryResource.remove);
    
    /**
     * One grid line that pairs a source-table column with a target-table column; as an inner class
     * it reads the dialog's declarations, grid and row list.
     */
    private class AttrRow {

        private QPushButton bDelete;
        private QComboBox cbFromAttr;
        private QComboBox cbToAttr;
        
        public void repopulateTo(){
            // After refilling, the target column with the same ID as the current source column is
            // selected, so "id" maps to "id" when the target has one; otherwise the first item
            // stays selected. Matching by index works because populate adds items in
            // getAttributeList order.
            populate(cbToAttr,otherTableDecl);
            //Redo selection
            LimsAttributeID from = getFromAttr();
            int i=otherTableDecl.getAttributeList().indexOf(from);
            if(i!=-1) {
                cbToAttr.setCurrentIndex(i);
            }
        }
        
        public void repopulateFrom(){
            populate(cbFromAttr,thisTableDecl);
            //Redo selection
            LimsAttributeID from = getFromAttr();
            int i=otherTableDecl.getAttributeList().indexOf(from);
            if(i!=-1) {
                cbToAttr.setCurrentIndex(i);
            }            
        }
        
        public LimsAttributeID getFromAttr() {
            // The ID is built from the displayed short name, not from the item data that populate
            // stores.
            return new LimsAttributeID(cbFromAttr.currentText());
        }
        public LimsAttributeID getToAttr() {
            return new LimsAttributeID(cbToAttr.currentText());
        }
        
        public AttrRow(){
            bDelete = new QPushButton(iconRemove,"");
            cbFromAttr = new QComboBox();
            cbToAttr = new QComboBox();
        
            populate(cbFromAttr,thisTableDecl);
            repopulateTo();
            
            bDelete.clicked.connect(this, "actionDelete()");
        }
        
        public void populate(QComboBox cb,DocumentObjectLimsTableDeclaration decl) {
            // All items are cleared first, so switching tables leaves no stale columns behind.
            while(cb.count()>0) {
                cb.removeItem(0);
            }
            for(LimsAttributeID shortName : decl.getAttributeList()) {
                cb.addItem(shortName.getShortName(),shortName);
            }            
        }
        
        //Note: First component is always title, first row thus always 1
        public void layout(int i){
            // Callers pass glayout.rowCount(), which is at least 1 because of the header, so each
            // new row goes below the existing ones.
            glayout.addWidget(cbFromAttr, i, 0);
            glayout.addWidget(cbToAttr, i, 1);
            glayout.addWidget(bDelete, i, 2);
        }
        
        public boolean isIncomplete() {
            // A row is incomplete when either combo shows no text, for example when the chosen
            // table has no columns.
            return cbFromAttr.currentText().equals("") || cbToAttr.currentText().equals("");
        }
        
        @SuppressWarnings("unused")
        public void actionDelete(){
            // Dropping the row from rows keeps actionOK and table changes from reading it; the
            // widgets are also hidden because removeWidget alone leaves them on screen.
            rows.remove(this);
            glayout.removeWidget(cbFromAttr);
            glayout.removeWidget(cbToAttr);
            glayout.removeWidget(bDelete);
            cbFromAttr.setVisible(false);
            cbToAttr.setVisible(false);
            bDelete.setVisible(false);
        }
    }

    private QGridLayout glayout=new QGridLayout();

    private ArrayList<AttrRow> rows = new ArrayList<AttrRow>();

    //Last line
    private QPushButton bAddAttribute = new QPushButton(tr("Add column"));

    //Dialog buttons
    private QPushButton bOk = new QPushButton(tr("OK"));
    private QPushButton bCancel = new QPushButton(tr("Cancel"));

    private DocumentObjectLimsTableDeclaration thisTableDecl;
    /**
     * Starts as an empty declaration so the first row can be populated before any table is chosen.
     */
    private DocumentObjectLimsTableDeclaration otherTableDecl = new DocumentObjectLimsTableDeclaration();

    private boolean allowChooseFrom;

    
    public DialogCreateLimsForeignKey(LimsTableManager mgr){
        this(mgr,new DocumentObjectLimsTableDeclaration(),true);
    }
    
    public DialogCreateLimsForeignKey(LimsTableManager mgr, DocumentObjectLimsTableDeclaration thisTableDecl, boolean allowChooseFrom){
        this.allowChooseFrom = allowChooseFrom;
        this.thisTableDecl = thisTableDecl;
        this.limsManager = mgr;
        
        //Listen to button events
        bAddAttribute.clicked.connect(this, "actionAddAttribute()");
        
        bOk.clicked.connect(this, "actionOK()");
        bCancel.clicked.connect(this, "actionCancel()");

        setMinimumWidth(300);

        QHBoxLayout blayout=new QHBoxLayout();
        blayout.addWidget(bAddAttribute);
        blayout.addStretch();
        blayout.addWidget(bOk);
        blayout.addWidget(bCancel);
        
        //Layout the form
        glayout.addWidget(new QLabel(tr("From column")+":"),0,0);
        glayout.addWidget(new QLabel(tr("To column")+":"),0,1);

        
        //overall layout
        QVBoxLayout vlayout = new QVBoxLayout();
        
        if(allowChooseFrom) {
            cbFromTableRef = new QComboBox();
            vlayout.addLayout(QTutil.withLabel(tr("From table")+":",cbFromTableRef));
            cbFromTableRef.currentIndexChanged.connect(this,"actionComboFromTableChanged()");
        }
        //Populated below
        vlayout.addLayout(QTutil.withLabel(tr("To table")+":",cbToTableRef));
        
        vlayout.addLayout(glayout);
        vlayout.addStretch();
        vlayout.addLayout(blayout);

        setLayout(vlayout);        

        //Must be done after connect
        actionAddAttribute();

        //Must be done last, after listener is set
        populateTableCombo();
        // Connected after the initial fill, which already loaded the target declaration by a
        // direct call; after this, every selection change reloads it.
        cbToTableRef.currentIndexChanged.connect(this,"actionComboToTableChanged()");

        //Set title
        setModal(true);
        setWindowTitle(QtProgramInfo.programName+" - "+tr("New cross reference"));
        
        QtLabstoryResource.setWindowIcon(this);
    }

    @SuppressWarnings("unused")
    public void actionAddAttribute(){
        AttrRow r=new AttrRow();
        rows.add(r);
        // rowCount includes header row 0, so the first added row lands on row 1.
        r.layout(glayout.rowCount());
    }

    @SuppressWarnings("unused")
    public void actionComboFromTableChanged() {
        if(allowChooseFrom) {
            LimsTableReference ref = getFromTableRef();
            // A null reference, as with an empty combo, keeps the previous declaration.
            if(ref!=null)thisTableDecl=limsManager.getTableDeclaration(ref);            
            for(AttrRow r:rows) {
                r.repopulateFrom();
            }
        }
    }
    
    @SuppressWarnings("unused")
    public void actionComboToTableChanged() {
        LimsTableReference ref = getToTableRef();
        if(ref!=null)otherTableDecl=limsManager.getTableDeclaration(ref);
        for(AttrRow r:rows) {
            r.repopulateTo();
        }
    }

    
    public void populateTableCombo(){
        populateTableCombo(cbToTableRef);
        if(cbFromTableRef!=null)populateTableCombo(cbFromTableRef);
        
        //Select both table declarations
        actionComboFromTableChanged();
        actionComboToTableChanged();
    }

    public void populateTableCombo(QComboBox cb){
        while(cb.count()>0) {
            cb.removeItem(0);
        }
        
        // The TreeSet sorts the references in natural order and drops duplicates before they are
        // listed.
        for(LimsTableReference ref : new TreeSet<LimsTableReference>(limsManager.getTableNames())){
            cb.addItem(ref.toString(),ref);
        }
    }

    public LimsTableReference getToTableRef(){
        int tableIndex=cbToTableRef.currentIndex();
        if(tableIndex==-1)return null;
        // populateTableCombo stored the reference as item data under UserRole, the role that
        // addItem's data argument uses.
        return (LimsTableReference)cbToTableRef.itemData(tableIndex,Qt.ItemDataRole.UserRole);
    }
    
    public LimsTableReference getFromTableRef(){
        int tableIndex=cbFromTableRef.currentIndex();
        if(tableIndex==-1)return null;
        return (LimsTableReference)cbFromTableRef.itemData(tableIndex,Qt.ItemDataRole.UserRole);
    }
    
    @SuppressWarnings("unused")
    public void actionOK(){
        LimsTableReference toTable = getToTableRef();
        if(toTable==null)return;       
        
        //TODO check for overlap of names
        
        HashMap<LimsAttributeID,LimsAttributeID> attrMap=new HashMap<LimsAttributeID,LimsAttributeID>();
        // Any incomplete row returns early and leaves the dialog open; if two rows use the same
        // source column, only the later mapping is kept because the HashMap replaces it.
        for(AttrRow r:rows) {
            if(r.isIncomplete())return;
            attrMap.put(r.getFromAttr(), r.getToAttr());
        }
        
        // Having no rows at all also leaves the dialog open.
        if(toTable==null || attrMap.isEmpty())return;
        
        retFk = new LimsForeignKey(toTable, attrMap);

        // Closing ends the exec() call in runDialog, which then returns retFk.
        close();
    }
   
    @SuppressWarnings("unused")
    public void actionCancel(){
        close();
    }

    public LimsForeignKey runDialog(){
        // Blocks until the dialog closes.
        exec();
        return retFk;
    }
}
