/*
 * Edits the records held by a DocumentObjectLimsInsertRecords and shows them either as a tree
 * (LimsInsertTree) or, when all records belong to one table, as a table (LimsInsertTableWidget).
 * init creates the table manager, the view widgets, buttons and menus, and setObject later loads
 * the object and an ID generator, so init must run first. updateSectionContent is the single
 * refresh path: it reassigns record IDs, rebuilds the print-label menu, picks the view and
 * rebuilds the add and import menus. Adding or importing records changes dob.records directly,
 * then calls objectHasBeenEdited and refreshes.
 */
package org.pelretra.labnote.qtclient.lims.section;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsIdGenerator;
import org.pelretra.labnote.client.lims.objects.LimsLabelDatasource;
import org.pelretra.labnote.client.lims.objects.LimsLabelDesign;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.docsection.table.DialogTableImportExport;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.lims.LimsManagerQt;
import org.pelretra.labnote.qtclient.lims.barcode.PrintGenericLabelQt;
import org.pelretra.labnote.qtclient.lims.section.insertTableView.LimsInsertTableWidget;
import org.pelretra.labnote.qtclient.lims.section.insertTreeView.LimsInsertTree;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DocSectionLimsInsertRecords extends DocSection{
	/**
	 * Starts as an empty object so init can refresh before setObject supplies the real one.
	 */
	private DocumentObjectLimsInsertRecords dob=new DocumentObjectLimsInsertRecords();

	private final String strShowAsTable=tr("Show records as table");
	private final String strShowAsTree=tr("Show records as tree");

	private QVBoxLayout totRecLayout=new QVBoxLayout();
	private QPushButton bAddRecord=new QPushButton(new QIcon(QtLabstoryResource.obLimsRecordInsert), tr("Add record"));
	private QPushButton bImport=new QPushButton(new QIcon(QtLabstoryResource.obLimsRecordInsert), tr("Import"));
	private QPushButton bDeleteRecord=new QPushButton(new QIcon(QtLabstoryResource.imgTableRemove), tr("Delete"));
	private QPushButton bPrintAll=new QPushButton(new QIcon(QtLabstoryResource.print), tr("Print labels"));


	private LimsTableManager limsManager;

	/**
	 * True shows insTable and false shows insTree. updateSectionContent and actionShowAsTableTree
	 * both change it.
	 */
	private boolean isShowingTable=false;

	private QPushButton bShowAsTableTree=new QPushButton();


	private LimsInsertTree insTree=new LimsInsertTree();

	private LimsInsertTableWidget insTable;

	/**
	 * Created in setObject from the object's ID in the document. Records made by the add menu and
	 * by import take their IDs from it.
	 */
	private LimsIdGenerator idGenerator;

	public DocSectionLimsInsertRecords() {
		setSectionTitle(tr("LIMS Insert records"));
	}




	/**
	 * Rebuilds the table only when there are records and all of them share one table reference.
	 * With no records, or records from mixed tables, the widget keeps what it showed before.
	 */
	private void updateTableView(LimsTableManager limsManager) {
		if(!dob.records.isEmpty()) {
			LimsTableReference tableChoice=dob.getAllEqualTableRef();
			if(tableChoice!=null) {
				DocumentObjectLimsTableDeclaration tableDecl=new DocumentObjectLimsTableDeclaration();
				tableDecl=limsManager.getTableDeclaration(tableChoice);
				insTable.init(tableChoice, tableDecl, dob);
			}
		}
	}




	@Override
	public void init(final DocumentWindow w) {
		// Every later step uses this manager, so it must exist before the table widget, the tree
		// and the menus are built.
		limsManager=new LimsManagerQt(w);

		insTable=new LimsInsertTableWidget(limsManager);

		insTree.init(new LimsInsertTree.InsertTreeListener() {
			@Override
			public void edited() {
				objectHasBeenEdited();
			}
		}, limsManager);

		// The menus are first built against the default empty object, and setObject rebuilds them
		// through updateSectionContent.
		updateCreateRecordMenu();

		bShowAsTableTree.clicked.connect(this, "actionShowAsTableTree()");
		bDeleteRecord.clicked.connect(this, "actionDeleteRecord()");
		updatePrintLabelMenu();
		updateSectionContent();


		QHBoxLayout blayout=new QHBoxLayout();
		blayout.setSpacing(0);
		blayout.setMargin(0);
		blayout.addWidget(bShowAsTableTree);
		blayout.addWidget(bPrintAll);
		blayout.addStretch();
		blayout.addWidget(bDeleteRecord);
		blayout.addWidget(bImport);
		blayout.addWidget(bAddRecord);


		totRecLayout.addWidget(insTree);
		totRecLayout.addWidget(insTable);

		QVBoxLayout totlayout=new QVBoxLayout();
		totlayout.addLayout(totRecLayout);
		totlayout.addLayout(blayout);

		setLayoutSection(totlayout);
	}

	@Override
	public void setObject(DocumentObject dob) {
		// The cast requires the section to be given a DocumentObjectLimsInsertRecords.
		this.dob=(DocumentObjectLimsInsertRecords) dob;

		DocumentObjectID obid=document.getDocumentObjectID(dob);
		idGenerator=new LimsIdGenerator(obid);

		updateSectionContent();
	}

	@Override
	public DocumentObject getDocumentObject() {
		return dob;
	}

	@Override
	public void saveToObject() {
	}


	/**
	 * Chooses which records of the label's table to print. If the visible view has no selection,
	 * it takes every record of that table (searched recursively). Otherwise it takes only the
	 * selected records of that table. For example, with three table-A records and one selected, a
	 * table-A label prints one record; if only a table-B record is selected, nothing matches and
	 * an error is shown.
	 */
	public void actionPrintAll(TableLabel label) {
		HashSet<LimsTableRecord> selectedRecords=getSelectedRecords();

		LinkedList<LimsTableRecord> recs=new LinkedList<LimsTableRecord>();
		if(selectedRecords.isEmpty()) {
			for(LimsTableRecord rec: dob.getAllRecordsRecursive()) {
				if(rec.instanceForTable.equals(label.ref)) {
					recs.add(rec);
				}
			}
		} else {
			//Print only the selected records
			for(LimsTableRecord rec: dob.getAllRecordsRecursive()) {
				if(rec.instanceForTable.equals(label.ref) && selectedRecords.contains(rec)) {
					recs.add(rec);
				}
			}
		}

		if(recs.isEmpty()) {
			QTutil.printError(this, tr("No labels to print"));
		} else {
			// IDs are assigned again right before printing so the labels carry current record IDs.
			LimsTableIndexer.assignRecordIDs(document);
			PrintGenericLabelQt.tryPrint(label.design, new LimsLabelDatasource(recs));
		}
	}




	/**
	 * Pairs a table with the index of one of its label designs. Equality and hash use only the
	 * table and the index. toString supplies the menu text.
	 */
	private class TableLabel {
		LimsTableReference ref;
		int index;
		LimsLabelDesign design;

		public TableLabel(LimsTableReference ref, int index, LimsLabelDesign design) {
			this.ref=ref;
			this.index=index;
			this.design=design;
		}

		@Override
		public boolean equals(Object obj) {
			if(obj instanceof TableLabel) {
				TableLabel o=(TableLabel)obj;
				if(ref.equals(o.ref) && index==o.index) return true;
				return false;
			} else return false;		
		}
		@Override
		public String toString() {
			return design.name;
		}
		@Override
		public int hashCode() {
			return ref.hashCode()+index;
		}
	}

	private void updatePrintLabelMenu() {
		LimsTableIndexer.assignRecordIDs(document);

		// The set removes duplicate tables, so each table's designs are listed once however many
		// records use that table.
		HashSet<LimsTableReference> tableRefs=new HashSet<LimsTableReference>();
		for(LimsTableRecord rec: dob.getAllRecordsRecursive()) {
			tableRefs.add(rec.instanceForTable);
		}

		///Generate list of all labels
		LinkedList<TableLabel> labels=new LinkedList<TableLabel>();
		for(LimsTableReference ref: tableRefs) {
			DocumentObjectLimsTableDeclaration decl=limsManager.getTableDeclaration(ref);
			if(decl!=null) {
				for(int i=0; i<decl.labelDesigns.size();i++) {
					labels.add(new TableLabel(ref, i, decl.labelDesigns.get(i)));
				}
			}
		}

		// The button is hidden when none of the present tables has a declaration with label
		// designs.
		if(labels.isEmpty()) {
			bPrintAll.setVisible(false);
		} else {
			bPrintAll.setVisible(true);
		}

		// Drops every slot connected to clicked, so the button works only through the menu set
		// below.
		bPrintAll.clicked.disconnect();

		QMenu menu=new QMenu();
		bPrintAll.setMenu(menu);

		for(TableLabel des: labels) {
			// Each action captures its own TableLabel. connect reaches print() by its name as a
			// string, so renaming the method breaks the menu entry.
			QAction a=new QAction(des.design.name, menu) {
				public void print() {
					actionPrintAll(des);
				}
			};
			menu.addAction(a);
			a.triggered.connect(a, "print()");
		}
	}



	/**
	 * Returns a new list, which updateCreateRecordMenu sorts in place.
	 */
	public LinkedList<LimsTableReference> getAvailableTableRefs() {
		return new LinkedList<LimsTableReference>(limsManager.getTableNames());
	}

	public LinkedList<LimsTableReference> getForeignTableRefs(LimsTableReference ref) {
		LinkedList<LimsTableReference> childOptions=new LinkedList<LimsTableReference>(limsManager.getReferencingTables(ref));
		return childOptions;
	}

	public DocumentObjectLimsTableDeclaration getTableDeclarationFor(LimsTableReference ref) {
		return limsManager.getTableDeclaration(ref);

	}





	/**
	 * The steps run in a fixed order: IDs first, then the label menu, then the choice of view, and
	 * finally the add and import menus, which depend on the view chosen.
	 */
	private void updateSectionContent() {
		LimsTableIndexer.assignRecordIDs(document);

		updatePrintLabelMenu();

		// Only top-level records are counted. The table view is left as soon as records from mixed
		// tables appear. The tree view switches to the table view by itself once there are more
		// than 50 records of one table. For example, 51 records of one table in the tree view
		// switch it to the table; adding one record of another table later switches it back.
		if(isShowingTable) {
			int size=dob.records.size();
			if(size>0 && dob.getAllEqualTableRef()==null) {
				isShowingTable=false;
			}
		} else {
			int size=dob.records.size();
			if(size>50 && dob.getAllEqualTableRef()!=null) {
				isShowingTable=true;
			}
		}

		if(isShowingTable) {
			bShowAsTableTree.setText(strShowAsTree);
			updateTableView(limsManager);
			insTable.setVisible(true);
			insTree.setVisible(false);
			bDeleteRecord.setVisible(true);
		} else {
			bShowAsTableTree.setText(strShowAsTable);
			// The tree is given the document, the object and the ID generator again on every
			// refresh.
			insTree.setObject(document, dob, idGenerator);
			insTable.setVisible(false);
			insTree.setVisible(true);
			bDeleteRecord.setVisible(false);
		}

		updateCreateRecordMenu();
	}


	/**
	 * The selection comes only from the view that is currently shown.
	 */
	public HashSet<LimsTableRecord> getSelectedRecords() {
		if(isShowingTable) {
			return insTable.getSelectedRecords();
		} else {
			return insTree.getSelectedRecords();
		}
	}







	/**
	 * Switching to the table view is refused with an error when the records come from mixed
	 * tables, and allowed when there are no records. Switching back to the tree is always allowed.
	 */
	public void actionShowAsTableTree() {
		if(isShowingTable==false) {
			if(!dob.records.isEmpty()) {
				if(dob.getAllEqualTableRef()==null) {
					QTutil.printError(this, tr("Mixed types of records - cannot show as table"));
					return;
				}

			}
		}

		isShowingTable=!isShowingTable;

		updateSectionContent();
	}


	private void updateCreateRecordMenu() {
		// In the table view with records, only the first record's table is offered, so new rows
		// fit the table that is shown. Otherwise every table is offered, sorted by the natural
		// order of LimsTableReference.
		LinkedList<LimsTableReference> childOptions=getAvailableTableRefs();
		if(isShowingTable) {
			if(!dob.records.isEmpty()) {
				LimsTableRecord onerec=dob.records.iterator().next();
				childOptions=new LinkedList<LimsTableReference>();
				childOptions.add(onerec.instanceForTable);
			}
		}


		Collections.sort(childOptions);


		QMenu mCreateChild=new QMenu();
		for(final LimsTableReference e: childOptions) {
			final String text=e.toString();

			QAction action=new QAction(text, null) {
				public void add() {
					// A record is added only when checkIsSigned returns false.
					if(!QTutil.checkIsSigned(dob, DocSectionLimsInsertRecords.this)) {
						DocumentObjectLimsTableDeclaration newTableDecl=getTableDeclarationFor(e);

						LimsTableRecord subrec=LimsTableRecord.createRecord(e, newTableDecl, idGenerator);

						dob.records.add(subrec);
						objectHasBeenEdited();
						updateSectionContent();
					}
				}
			};
			mCreateChild.addAction(action);
			action.triggered.connect(action, "add()");
		}
		bAddRecord.setMenu(mCreateChild);


		//Import table
		
		QMenu mImport=new QMenu();
		// The import menu offers the same tables as the add menu.
		for(final LimsTableReference e: childOptions) {
			final String text=e.toString();

			QAction action=new QAction(text, null) {
				public void add() {
					importTable(e);
				}
			};
			mImport.addAction(action);
			action.triggered.connect(action, "add()");
		}
		bImport.setMenu(mImport);

	}

	/**
	 * The delete button is visible only in the table view, so this acts on insTable.
	 */
	public void actionDeleteRecord() {
		insTable.deleteSelected();
	}



	/**
	 * Maps each declared attribute to the column with the same short name. A missing column
	 * reports one error, but the import goes on and that attribute is null in every new record.
	 * Each row becomes one record. For example, with attributes name and conc and a file holding
	 * only name, one error is shown for conc and every record gets its name from the file and a
	 * null conc.
	 */
	public void importTable(LimsTableReference e) {
		if(!QTutil.checkIsSigned(dob, this)) {
			DocumentObjectLimsTableDeclaration newTableDecl=getTableDeclarationFor(e);

			DocumentObjectTable table=new DocumentObjectTable();
			// Nothing happens unless the import dialog returns true.
			if(DialogTableImportExport.importTable(this, table)) {
				HashMap<LimsAttributeID, Integer> mapIdCol=new HashMap<LimsAttributeID, Integer>();
				
				for(LimsAttributeID aid: newTableDecl.getAttributeList()) {
					System.out.println("table col "+table.getColNames()+"   "+table.getNumColumns()+"   -"+aid.getShortName()+"-");
					int index=table.getIndexOfColumn(aid.getShortName());
					if(index==-1) {
						QTutil.printError(this, QCoreApplication.translate("labstory", "Missing column")+": "+aid.getShortName());
					} else {
						mapIdCol.put(aid, index);
					}
				}
				
				for(int row=0;row<table.getNumRows();row++) {
					LimsTableRecord subrec=LimsTableRecord.createRecord(e, newTableDecl, idGenerator);
					
					for(LimsAttributeID aid: newTableDecl.getAttributeList()) {
						Integer index=mapIdCol.get(aid);
						if(index==null) {
							// The null is stored explicitly, so every declared attribute has a key
							// in valueTable.
							subrec.valueTable.put(aid, null);
						} else {
							LimsAttributeValue value=table.getData(row, index);
							subrec.valueTable.put(aid, value);
						}
					}
					
					dob.records.add(subrec);
				}

				System.out.println("done");
				
				// A single edit notification and refresh follow after all rows have been added.
				objectHasBeenEdited();
				updateSectionContent();
			}
		}
	}




	@Override
	public void setSignedInternal(boolean b) {
	}

	@Override
	public void ensureVisible() {
	}

	@Override
	public void openSectionHelp() {
		QtProgramInfo.openHelpURL("docsection-lims-insert");
	}




}
