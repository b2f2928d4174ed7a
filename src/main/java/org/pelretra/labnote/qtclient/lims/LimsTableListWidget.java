/*
 * Shows the LIMS tables known to the manager as a sortable three-column table of name, short name
 * and last-copied time, with whole-row selection. A refresh fetches table names and copy times
 * inside a QtAsynchUpdater task, then rebuilds every row on the Qt thread with invokeAndWait. Each
 * cell carries the table's ID string in its user data, and getCurrentlySelectedTables parses that
 * back into references.
 */
package org.pelretra.labnote.qtclient.lims;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.LimsTableSettings;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.qtutil.QtAsynchUpdater;

public	class LimsTableListWidget extends QWidget
{
	/**
	 * Public so the overview pane can connect to its selection and double-click signals directly.
	 */
	public QTableWidget listTables;
	private LimsTableManagerBase limsManager;
	public LimsTableListWidget(Client client, LimsTableManagerBase limsManager)
	{
		this.limsManager=limsManager;
		
		listTables=new QTableWidget();
		listTables.setColumnCount(3);
		listTables.setShowGrid(false);
		listTables.setHorizontalHeaderLabels(
				Arrays.asList(
						new String[]{tr("Name"),tr("Short name"),tr("Last copied")}));
		listTables.verticalHeader().hide();
		listTables.horizontalHeader().setStretchLastSection(true);
		listTables.setAlternatingRowColors(true);
		listTables.setSortingEnabled(true);
		listTables.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		listTables.setSizePolicy(new QSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Expanding));
		
		QHBoxLayout totalLayout=new QHBoxLayout(); 
		totalLayout.addWidget(listTables);
		totalLayout.setContentsMargins(5, 5, 5, 5);
		totalLayout.setSpacing(0);
		setLayout(totalLayout);

		updateListOfTables();
	}

	/**
	 * Field initialisers run before the constructor body, so the updater already exists when the
	 * constructor calls updateListOfTables.
	 */
	private QtAsynchUpdater updater=new QtAsynchUpdater();
	
	public	void	updateListOfTables()
	{
		updater.update(new Runnable(){
			public void run() {
				// These empty defaults survive a failed fetch. If getTableNames throws, no rows
				// appear; if only getLastCopied throws, the names show with blank times. Either
				// way the list is still rebuilt.
				Set<LimsTableReference> tableNames=new TreeSet<LimsTableReference>();
				Map<LimsTableReference,Long> mapLastCopied=new HashMap<LimsTableReference,Long>();
				try
				{
					tableNames=limsManager.getTableNames();
					mapLastCopied=limsManager.getLastCopied();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				updateListOfTables(tableNames,mapLastCopied);
			}});
	}
	

	private void updateListOfTables(final Set<LimsTableReference> tableNames,
			final Map<LimsTableReference, Long> mapLastCopied)
	{
		// invokeAndWait blocks the updater's thread until the rebuild has finished on the Qt
		// thread.
		QApplication.invokeAndWait(new Runnable(){
			public void run() {
				while(listTables.rowCount()>0)
					listTables.removeRow(0);
		
				// Sorting stays off while rows are filled, because a sorting QTableWidget can move
				// a row as soon as an item is set, and later setItem calls on that row index would
				// land in the wrong row.
				listTables.setSortingEnabled(false);
				// Each cell stores the table ID in the user data role
				for(LimsTableReference id : tableNames)
				{
					int row=listTables.rowCount();
					listTables.insertRow(row);
					
					listTables.setItem(row,0,new QTableWidgetItem(id.toString()));
					listTables.item(row,0).setData(Qt.ItemDataRole.UserRole, id.toString());
					listTables.item(row,0).setFlags(new Qt.ItemFlag[]{
							Qt.ItemFlag.ItemIsSelectable,Qt.ItemFlag.ItemIsEnabled});
	
					// A table without stored settings gets an empty short name.
					LimsTableSettings ts=limsManager.getTableSettings(id);
					if(ts==null)
						ts=new LimsTableSettings();
					String shortName="";
					if(ts.shortName!=null)
						shortName=ts.shortName;
					listTables.setItem(row,1,new QTableWidgetItem(shortName));
					listTables.item(row,1).setData(Qt.ItemDataRole.UserRole, id.toString());
					listTables.item(row,1).setFlags(new Qt.ItemFlag[]{
							Qt.ItemFlag.ItemIsSelectable,Qt.ItemFlag.ItemIsEnabled});
	
					String lastCopied="";
					// A missing time and a time of 0 both leave the cell empty.
					if(mapLastCopied.get(id)!=null && mapLastCopied.get(id)!=0)
						lastCopied=QTutil.formatDateTime(mapLastCopied.get(id));
					listTables.setItem(row,2,new QTableWidgetItem(lastCopied));
					listTables.item(row,2).setData(Qt.ItemDataRole.UserRole, id.toString());
					listTables.item(row,2).setFlags(new Qt.ItemFlag[]{
							Qt.ItemFlag.ItemIsSelectable,Qt.ItemFlag.ItemIsEnabled});
				}	
				listTables.setSortingEnabled(true);
				listTables.resizeColumnsToContents();
			}});
	}


	/**
	 * Row selection puts all three cells of a row into selectedItems, so each row's ID is read
	 * from column 0 three times. The HashSet relies on LimsTableReference equality to keep one
	 * reference per row.
	 */
	public	Collection<LimsTableReference>	getCurrentlySelectedTables()
	{
		Set<LimsTableReference> rows=new HashSet<LimsTableReference>();
		for(QTableWidgetItem i:listTables.selectedItems())
			rows.add(LimsTableReference.parseID((String)listTables.item(i.row(),0).data(Qt.ItemDataRole.UserRole)));
		return rows;
	}


	
}
