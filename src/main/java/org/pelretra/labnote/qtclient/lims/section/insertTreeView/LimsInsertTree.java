/*
 * Shows the records of an insert-records object as a tree of record widgets, one per record, with
 * each record's sub-records in a nested layout beside branch-line widgets. updateContent discards
 * the previous widgets and layouts and rebuilds the whole tree from the record data, and adds or
 * deletes reported by record widgets trigger such a rebuild. init must run first, since it sets
 * the manager, the edit listener and the outer layout; setObject then supplies the document,
 * records and ID generator. The tree passes itself to each record widget as its ForeignTableSource
 * for table lists and declarations.
 */
package org.pelretra.labnote.qtclient.lims.section.insertTreeView;

import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLayout;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.HashSet;
import java.util.LinkedList;

import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsIdGenerator;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;

public class LimsInsertTree extends QWidget implements ForeignTableSource
{
	
	
		/**
		 * Starts empty, so a rebuild before setObject builds nothing.
		 */
		private DocumentObjectLimsInsertRecords dob = new DocumentObjectLimsInsertRecords();
		private QVBoxLayout totRecLayout = new QVBoxLayout();
		/**
		 * Top-level layouts added to totRecLayout by the last rebuild, detached and disposed at
		 * the start of the next.
		 */
		private LinkedList<QLayout> bottomsLayouts = new LinkedList<QLayout>();
		/**
		 * Every record widget and branch line from the last rebuild, hidden and disposed before
		 * the next.
		 */
		private LinkedList<QWidget> prevWidgets = new LinkedList<QWidget>();
		private LimsTableManager limsManager;
		private LimsIdGenerator idGenerator;
		/**
		 * Set by init; it must be in place before any record widget reports an edit, because
		 * objectHasBeenEdited calls it.
		 */
		InsertTreeListener editlistener;

	public void init(InsertTreeListener listener,LimsTableManager limsManager)
	{
		editlistener = listener;
		
		this.limsManager = limsManager;
		QVBoxLayout totlayout = new QVBoxLayout();		
		totlayout.addLayout(totRecLayout);
		totlayout.setSpacing(0);
		totlayout.setContentsMargins(0, 0, 0, 0);
		this.setLayout(totlayout);
	}
	
	private LabstoryDocument doc;
	/**
	 * This is like updateContent, but also sets the new object/overrides the old local object.
	 */
	public void setObject(LabstoryDocument doc,DocumentObjectLimsInsertRecords dob,LimsIdGenerator idGenerator) {
		this.doc = doc; 
		this.dob = dob;
		this.idGenerator  = idGenerator;
		// The rebuild uses the new document for record-ID assignment and the new generator for
		// every record widget.
		updateContent();
	}
	
	
	/**
	 * Get the tables which are together with the first dropdown in one row.
	 */
	public LinkedList<LimsTableReference> getAvailableTableRefs()
	{
		LinkedList<LimsTableReference> childOptions = new LinkedList<LimsTableReference>();
		// The manager's table names are copied into a new list, so callers may change it.
		childOptions.addAll(limsManager.getTableNames());				
		return childOptions;
	}
	
	/**
	 * Get the tables that fit into a certain foreign key.
	 * @param foreignKey
	 * @return a linked list of the tables which are possible sub-tables of the table with the parent key 
	 */
	public LinkedList<LimsTableReference> getForeignTableRefs(LimsTableReference foreignKey) {
		LinkedList<LimsTableReference> childOptions = new LinkedList<LimsTableReference>(limsManager.getReferencingTables(foreignKey));
		return childOptions;
	}
	
	
	/**
	 * Get the table declaration of a certain table with the specified name.
	 */
	public DocumentObjectLimsTableDeclaration getTableDeclarationFor(LimsTableReference tableName) {
		return limsManager.getTableDeclaration(tableName);
	}
	
	/**
	 * Rebuilds from scratch: old layouts are detached and disposed, old widgets hidden and
	 * disposed, record IDs reassigned when a document is set, then one layout per root record is
	 * built.
	 */
	public void updateContent()
	{
		for(QLayout l : bottomsLayouts) {						
		    totRecLayout.removeItem(l);
			l.disposeLater();
		}
		
		for(QWidget l : prevWidgets)
		{					
			// Hiding first keeps the widgets off screen until their deferred disposal runs.
			l.setVisible(false);
			l.disposeLater();
		}
		
		bottomsLayouts.clear();
		prevWidgets.clear();
		if(doc != null)
			LimsTableIndexer.assignRecordIDs(doc);
		// Cleared because layoutRecursive appends to it, so getSelectedRecords sees only the
		// current widgets.
		recordWidgets.clear();
		
		for(final LimsTableRecord r : dob.records) {			
			
			QLayout childLayout = layoutRecursive(r,null,new LimsRecordWidget.TableInsertWidgetListener()
			{
				@Override
				public void deleted() {
					// r is the captured record, so removal is by object and does not depend on its
					// position.
					dob.records.remove(r);
					updateContent();
				}
				@Override
				public void addedRecord() {				
					updateContent();
				}

				@Override
				public void objectHasBeenEdited() {
					LimsInsertTree.this.objectHasBeenEdited();
					
				}

				@Override
				public LabstoryDocument getDocument() {
					// documents only are added to the root tree
					return doc;
				}
			
			});
			
			
			totRecLayout.addLayout(childLayout);
			bottomsLayouts.add(childLayout);	
		}
		
	}
	private void objectHasBeenEdited() {
		editlistener.edited();
		// forward notification	
	}

	public static interface InsertTreeListener
	{
		public void edited();
	}
	

	/**
	 * Every record widget from the last rebuild, root and nested, in build order.
	 */
	LinkedList<LimsRecordWidget> recordWidgets = new LinkedList<LimsRecordWidget>();
	/**
	 * Creates a widget for the record, links it to its parent widget, and recurses into each
	 * sub-record with a listener bound to that sub-record, placing the child layout to the right
	 * of a branch line. readOnly and idGenerator are read here, so changes to them apply from the
	 * next rebuild.
	 */
	private QLayout layoutRecursive(final LimsTableRecord record, LimsRecordWidget parentRecordWidget,LimsRecordWidget.TableInsertWidgetListener listener)
	{		
		QVBoxLayout layout = new QVBoxLayout();
		layout.setSpacing(0);
		layout.setMargin(0);
		
		LimsRecordWidget recordWidget = new LimsRecordWidget(limsManager,this,record,getTableDeclarationFor(record.instanceForTable),listener,readOnly,idGenerator);
		recordWidgets.add(recordWidget);
		layout.addWidget(recordWidget);
		prevWidgets.add(recordWidget);
				
		if(parentRecordWidget!=null)
			parentRecordWidget.addChildWidget(recordWidget);
		if(record.subrecord.isEmpty())
		{
			return layout;
		}
		else
		{
			QVBoxLayout sublayout = new QVBoxLayout();
			sublayout.setSpacing(0);
			sublayout.setMargin(0);
			for(int i=0;i<record.subrecord.size();i++){
	
				final LimsTableRecord subrec = record.subrecord.get(i);
				QLayout layChild = layoutRecursive(subrec,recordWidget,new LimsRecordWidget.TableInsertWidgetListener()
					{
						@Override
						public void deleted() {					
							// Deleting a sub-record removes it from its parent's list, notifies
							// the edit listener and rebuilds; additions notify and rebuild as
							// well.
							record.subrecord.remove(subrec);
							objectHasBeenEdited();
							updateContent();
						}

						@Override
						public void addedRecord() {
							objectHasBeenEdited();
							updateContent();
						}

						@Override
						public void objectHasBeenEdited() {
							LimsInsertTree.this.objectHasBeenEdited();						
						}

						@Override
						public LabstoryDocument getDocument() {
							// only root objects are documents
							return null;
						}
					
					});
				// The flag is true for every child except the last, e.g. three children give true,
				// true, false.
				LimsTreeBranchLineWidget linew = new LimsTreeBranchLineWidget(i<record.subrecord.size()-1);
				prevWidgets.add(linew);
				
				QHBoxLayout onerow  = new QHBoxLayout();	
				onerow.addWidget(linew);	
				onerow.addLayout(layChild);			
				sublayout.addLayout(onerow);			
				
			}
			layout.addLayout(sublayout);
			return layout;
			
		}
	}



	private boolean readOnly = false;
	/**
	 * Only widgets built by later rebuilds pick up the new setting.
	 */
	public void setReadOnly(boolean b) {
		readOnly = b;
	}

	

	// returns a hashset of all selected table records
	public HashSet<LimsTableRecord> getSelectedRecords() {
		
		// Collects the records of the selected widgets among those built by the last rebuild.
		HashSet<LimsTableRecord> refs = new HashSet<LimsTableRecord>();
		for(LimsRecordWidget w : recordWidgets)
		{
			if(w.isSelected())
				refs.add(w.getRecord());
		}
		return refs;
	}
	
}
