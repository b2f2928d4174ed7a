package org.pelretra.labnote.qtclient.lims;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QWidget;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.objects.LimsView;

/**
 * List of the LIMS views saved as favourites of the current user profile.
 */
public	class LimsViewListWidget extends QWidget
{
	public QTableWidget listViews;
	private Client client;

	public LimsViewListWidget(Client client)
	{
		this.client=client;
		
		listViews=new QTableWidget();
		listViews.setColumnCount(2);
		listViews.setShowGrid(false);
		listViews.setHorizontalHeaderLabels(
				Arrays.asList(
						new String[]{tr("Name"),tr("Tables")}));
		listViews.verticalHeader().hide();
		listViews.horizontalHeader().setStretchLastSection(true);
		listViews.setAlternatingRowColors(true);
		listViews.setSortingEnabled(true);
		listViews.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		listViews.setSizePolicy(new QSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Expanding));
		
		QHBoxLayout totalLayout=new QHBoxLayout(); 
		totalLayout.addWidget(listViews);
		totalLayout.setContentsMargins(5, 5, 5, 5);
		totalLayout.setSpacing(0);
		setLayout(totalLayout);

		updateListOfViews();
	}

	/**
	 * Rebuilds the list from the current profile; with no profile selected it is empty.
	 */
	public	void	updateListOfViews()
	{
		while(listViews.rowCount()>0)
			listViews.removeRow(0);
		if(client.getCurrentUserProfile()==null)
			return;

		// Sorting is off while filling, so each row keeps its index until it is complete.
		listViews.setSortingEnabled(false);
		for(LimsView view : client.getCurrentUserProfile().getFavourites(LimsView.class))
		{
			int row=listViews.rowCount();
			listViews.insertRow(row);
			
			// Each cell holds the view itself in the user data role
			listViews.setItem(row,0,new QTableWidgetItem(view.name));
			listViews.setItem(row,1,new QTableWidgetItem(LabnoteUtil.commaSeparateOrNone(view.tables)));
			for(int col=0;col<2;col++)
			{
				listViews.item(row,col).setData(Qt.ItemDataRole.UserRole, view);
				listViews.item(row,col).setFlags(new Qt.ItemFlag[]{
						Qt.ItemFlag.ItemIsSelectable,Qt.ItemFlag.ItemIsEnabled});
			}
		}
		listViews.setSortingEnabled(true);
		listViews.resizeColumnsToContents();
	}

	public	Collection<LimsView>	getCurrentlySelectedViews()
	{
		// Several selected cells of one row give the same view once.
		Set<LimsView> views=new LinkedHashSet<LimsView>();
		for(QTableWidgetItem i:listViews.selectedItems())
			views.add((LimsView)i.data(Qt.ItemDataRole.UserRole));
		return views;
	}
}
