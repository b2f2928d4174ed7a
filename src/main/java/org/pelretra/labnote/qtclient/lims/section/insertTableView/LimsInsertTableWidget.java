/*
 * Hosts the insert table: a table view over a LimsInsertTableModel, edited through a
 * LimsInsertTableDelegate. It starts with an empty declaration and empty record set, and init
 * swaps in a new model and delegate for other data. Deleting rows and looking up records both
 * start from the cells currently selected in the view.
 */
package org.pelretra.labnote.qtclient.lims.section.insertTableView;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QWidget;

import java.util.HashSet;
import java.util.TreeSet;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class LimsInsertTableWidget extends QWidget{

	private QTableView listTables = new QTableView();
	private LimsInsertTableModel model;
	private LimsTableManager limsManager;
	
	public LimsInsertTableWidget(LimsTableManager limsManager)
	{
		// Must be assigned before init, which hands the manager to the delegate.
		this.limsManager = limsManager;
		LimsTableReference tableChoice = null;
		DocumentObjectLimsTableDeclaration tableDecl = new DocumentObjectLimsTableDeclaration();
		DocumentObjectLimsInsertRecords insrec = new DocumentObjectLimsInsertRecords();
		init(tableChoice, tableDecl, insrec);		
		
		listTables.setShowGrid(false);
		listTables.verticalHeader().hide();
		listTables.horizontalHeader().setStretchLastSection(true);
		listTables.setAlternatingRowColors(true);
		listTables.setSortingEnabled(true);
		// Selection is per cell, so deleteSelected and getSelectedRecords reduce selected cells to
		// rows.
		listTables.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectItems);
		
		QHBoxLayout totalLayout = new QHBoxLayout();		
		totalLayout.addWidget(listTables);		
		
		this.setLayout(totalLayout);
		totalLayout.setContentsMargins(0,0,0,0);
	}
	
	/**
	 * Each call builds a fresh model and a delegate bound to that same model, so both read and
	 * write the same records.
	 */
	public void init(LimsTableReference tableChoice, DocumentObjectLimsTableDeclaration tableDecl,
			DocumentObjectLimsInsertRecords insrec)
	{
		model = new LimsInsertTableModel(insrec,tableChoice,tableDecl);
		listTables.setModel(model);
		listTables.setItemDelegate(new LimsInsertTableDelegate(model, limsManager));
		QTutil.setProperHeightOfTable(listTables);	
	}

	/**
	 * A set turns several selected cells of one row into a single deletion, e.g. cells (2,0) and
	 * (2,3) delete only row 2.
	 */
	public void deleteSelected() {
		
		TreeSet<Integer> delrows = new TreeSet<Integer>();
		
		for(QModelIndex index : listTables.selectionModel().selectedIndexes())
		{
			delrows.add(index.row());
		}
		
		model.deleteSelectedRows(delrows);
	}
	
	
	
	/**
	 * The HashSet holds a record once even when several of its cells are selected.
	 */
	public HashSet<LimsTableRecord> getSelectedRecords()
	{		
		HashSet<LimsTableRecord> recs = new HashSet<LimsTableRecord>(); 
		for(QModelIndex index : listTables.selectionModel().selectedIndexes())
		{
			recs.add(model.recordForRow(index.row()));
		}
		return recs;
	}
	
}
