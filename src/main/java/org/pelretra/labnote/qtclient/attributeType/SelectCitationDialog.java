/*
 * Modal dialog that lists citation records, each rendered as a bibliography entry in the
 * application's citation style, and lets the user select some of them. runDialog builds it, blocks
 * in exec() and returns the records selected when OK was pressed, or null if the dialog was closed
 * any other way.
 */
package org.pelretra.labnote.qtclient.attributeType;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pelretra.citeproclight.io.CslStyle;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.labnote.citation.CitationResource;

public class SelectCitationDialog extends QDialog  {
	private QPushButton bOK=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	
	private QTableWidget listRecords=new QTableWidget();
	private List<CitationRecord> list;
	/**
	 * Stays null unless OK closed the dialog with a non-empty selection.
	 */
	private Collection<CitationRecord> wasOk;
	
	public SelectCitationDialog(List<CitationRecord> list) {
		this.list=list;
		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addWidget(bOK);
		blayout.addWidget(bCancel);
		
		QVBoxLayout layoutv=new QVBoxLayout();
		layoutv.addWidget(listRecords);
		layoutv.addLayout(blayout);
		
		setLayout(layoutv);
		
		listRecords.setColumnCount(1);
		listRecords.setShowGrid(false);
		listRecords.setHorizontalHeaderLabels(Arrays.asList(tr("Include")));
		listRecords.verticalHeader().hide();
		listRecords.horizontalHeader().setStretchLastSection(true);
		listRecords.setAlternatingRowColors(true);
		listRecords.setSortingEnabled(true);
		listRecords.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		// Rows can be dragged out of the table but nothing can be dropped into it.
		listRecords.setDragDropMode(QAbstractItemView.DragDropMode.DragOnly);
		
		updateListOfAttr();
		
		bOK.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "close()");
		

		setMinimumSize(400, 300);
		setModal(true);
		show();
	}
	
	
	private void updateListOfAttr() {
		while(listRecords.rowCount()>0)
			listRecords.removeRow(0);
		
		// The style is fetched once and used for every row.
		CslStyle f=CitationResource.getStyle();

		for(CitationRecord rec:list){
			final int row=listRecords.rowCount();
			listRecords.insertRow(row);
			// Each item stores its index into list, since sorting may move it to another row.
			QTableWidgetItem item=new QTableWidgetItem(f.formatBibl(rec));
			item.setData(Qt.ItemDataRole.UserRole, row);
			listRecords.setItem(row, 0, item);
			for(int i=1;i<listRecords.columnCount();i++){
				listRecords.item(row, i).setFlags(Qt.ItemFlag.ItemIsSelectable,Qt.ItemFlag.ItemIsEnabled,Qt.ItemFlag.ItemIsDragEnabled);
			}
		}
		listRecords.resizeColumnsToContents();
	}

	/**
	 * Selected cells are reduced to the distinct list indices stored in them, and each index picks
	 * the record at that index in list.
	 */
	public Set<CitationRecord> getCheckedAttributes(){
		Set<Integer> rows=new HashSet<Integer>();
		for(QTableWidgetItem i:listRecords.selectedItems())
			rows.add((Integer) i.data(Qt.ItemDataRole.UserRole));

		Set<CitationRecord> recs=new HashSet<CitationRecord>();
		// Records are gathered in a HashSet, so records that are equal to each other yield one
		// entry and the order of list is not kept.
		for(int i:rows)
			recs.add(list.get(i));
		return recs;
	}


	public void actionOK(){
		// With nothing selected, OK does nothing and the dialog stays open.
		if(getCheckedAttributes().isEmpty()){
			
		}else{
			wasOk=getCheckedAttributes();
			close();
		}
	}


	public static Collection<CitationRecord> runDialog(List<CitationRecord> list){
		SelectCitationDialog dia=new SelectCitationDialog(list);
		dia.exec();
		return dia.wasOk;
	}

}
