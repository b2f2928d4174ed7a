/*
 * Builds a pane with two titled sections: a list of LIMS tables with buttons to view, rename,
 * cache or uncache them, and a list of views with buttons to open or remove them or search by QR
 * code. Button clicks and double-clicks call action methods that read the current selection from
 * the two list widgets and then work through the table manager or the current user profile. The
 * pane registers for client events so the table list refreshes when documents or the connection
 * change and the view list refreshes when profiles change. Opening a table, a view or a QR result
 * always creates a new LimsContentWindow.
 */
package org.pelretra.labnote.qtclient.lims;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QInputDialog;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.Collection;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.event.ClientEventDocumentsChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.LimsTableSettings;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.lims.barcode.DialogScanQR;
import org.pelretra.labnote.qtclient.lims.contentView.LimsContentWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class LimsOverviewPane extends QWidget implements ClientEventListener {

	private Client client;

	private LimsTableListWidget listTables;
	private LimsViewListWidget listViews;

	/**
	 * Shared label for the two View buttons, one under the table list and one under the view list.
	 */
	private final String strView=tr("View");
	/**
	 * Obtained from the client in the constructor; every table action goes through it for caching,
	 * settings and lookups.
	 */
	private LimsTableManagerBase limsManager;
	
	private final QPushButton bViewTable=new QPushButton(strView,this);
	private final QPushButton bCopyFromServer=new QPushButton(new QIcon(QtLabstoryResource.download),tr("Get cache from server"),this);
	private final QPushButton bEmptyCache=new QPushButton(new QIcon(QtLabstoryResource.remove),tr("Empty cache"),this);
	private final QPushButton bSetShortName=new QPushButton(tr("Set short name"),this);
	private final QPushButton bViewView=new QPushButton(strView,this);
	private final QPushButton bRemoveView=new QPushButton(new QIcon(QtLabstoryResource.remove),tr("Remove view"),this);
	private final QPushButton bScanQR=new QPushButton(new QIcon(QtLabstoryResource.imgQR),tr("Search by QR code"),this);

	/**
	 * Mirrors the continuousCopy setting of the selected tables. Clicking it writes the new state
	 * to all of them.
	 */
	private QCheckBox cbContinuousCopy=new QCheckBox(tr("Continuously copy"));
	
	public LimsOverviewPane(Client client)
	{
		this.client=client;

		// Must be set before the table list widget is built, because that widget receives it and
		// queries it for its rows.
		limsManager=LimsTableManagerBase.getBaseInstance(client);
		
		listTables=new LimsTableListWidget(client, limsManager);
		// Each selection change resyncs the checkbox with the settings of the newly selected
		// tables.
		listTables.listTables.selectionModel().selectionChanged.connect(this,"actionListSelectionChanged()");
		listTables.listTables.doubleClicked.connect(this,"actionViewTable()");

		listViews=new LimsViewListWidget(client);
		listViews.listViews.doubleClicked.connect(this,"actionViewView()");
		
		bViewTable.clicked.connect(this,"actionViewTable()");
		bCopyFromServer.clicked.connect(this,"actionCopyFromServer()");
		bEmptyCache.clicked.connect(this,"actionEmptyCache()");
		bSetShortName.clicked.connect(this,"actionSetShortName()");
		cbContinuousCopy.clicked.connect(this,"actionCacheSettingChange()");

		bViewView.clicked.connect(this,"actionViewView()");
		bRemoveView.clicked.connect(this,"actionRemoveView()");
		bScanQR.clicked.connect(this,"actionScanQR()");

		
		QHBoxLayout layoutButtonsForTable=new QHBoxLayout();
		layoutButtonsForTable.addWidget(bViewTable);
		layoutButtonsForTable.addWidget(bSetShortName);
		layoutButtonsForTable.addWidget(bCopyFromServer);
		layoutButtonsForTable.addWidget(bEmptyCache);
		layoutButtonsForTable.addWidget(cbContinuousCopy);
		layoutButtonsForTable.addStretch();

		QHBoxLayout layoutButtonsForView=new QHBoxLayout();
		layoutButtonsForView.addWidget(bViewView);
		layoutButtonsForView.addWidget(bRemoveView);
		layoutButtonsForView.addStretch();
		layoutButtonsForView.addWidget(bScanQR);
		
		QVBoxLayout totalTableLayout=new QVBoxLayout();
		totalTableLayout.addWidget(listTables);
		totalTableLayout.addLayout(layoutButtonsForTable);
		totalTableLayout.setContentsMargins(5, 5, 5, 5);
		totalTableLayout.setSpacing(0);

		QVBoxLayout totalViewLayout=new QVBoxLayout();
		totalViewLayout.addWidget(listViews);
		totalViewLayout.addLayout(layoutButtonsForView);
		totalViewLayout.setContentsMargins(5, 5, 5, 5);
		totalViewLayout.setSpacing(0);

		QVBoxLayout totalLayout=new QVBoxLayout(); 
		totalLayout.addWidget(
				QTutil.withinTitledFrame(tr("Tables"),totalTableLayout));
		totalLayout.addWidget(
				QTutil.withinTitledFrame(tr("Views"),totalViewLayout));
		totalLayout.setContentsMargins(5, 5, 5, 5);
		totalLayout.setSpacing(0);

		setLayout(totalLayout);
		
		listTables.updateListOfTables();

		client.registerDocumentListListener(this);
	}

	
	/**
	 * Acts only when exactly one table is selected; with none or several, nothing happens.
	 */
	public void actionViewTable()
	{
		if(listTables.getCurrentlySelectedTables().size()==1)
		{
			LimsTableReference ref=listTables.getCurrentlySelectedTables().iterator().next();
			openTable(ref);
		}
	}
	
	/**
	 * Creates a new content window and adds this single table to it.
	 */
	public void openTable(LimsTableReference ref)
	{
		LimsContentWindow w=new LimsContentWindow(client);
		w.addTable(ref);
	}

	/**
	 * Does nothing unless checkConnected passes. Each selected table is cached on its own, so one
	 * failed download shows an error and the loop goes on with the rest. The list is refreshed at
	 * the end so the last-copied times update.
	 */
	public void actionCopyFromServer()
	{
		if(QTutil.checkConnected(client,this))
		{
			for(LimsTableReference ref:listTables.getCurrentlySelectedTables())
				try
				{
					limsManager.cacheTable(ref);
				} catch (IOException e)
				{
					e.printStackTrace();
					QTutil.printError(this,tr("Error downloading table")+": "+ref+
							" - "+e.getMessage());
				}
			listTables.updateListOfTables();
		}
	}

	/**
	 * Needs no connection check, unlike copying. Settings are saved once, after every table is
	 * uncached. An IOException stops the loop at that table and skips the save, but the list still
	 * refreshes.
	 */
	public void actionEmptyCache()
	{
		try
		{
			for(LimsTableReference ref:listTables.getCurrentlySelectedTables())
				limsManager.uncacheTable(ref);
			limsManager.saveTableSettings();
		} catch (IOException e)
		{
			e.printStackTrace();
			QTutil.printError(this,tr("Error clearing cache")+": "+e.getMessage());
		}
		listTables.updateListOfTables();
	}
	
	/**
	 * Acts only with exactly one table selected. A cancelled dialog returns null and leaves the
	 * name as it was, though settings are still saved. An empty entry is stored as null, which the
	 * list shows as a blank short name.
	 */
	public void actionSetShortName()
	{
		if(listTables.getCurrentlySelectedTables().size()==1)
		{
			LimsTableReference ref=listTables.getCurrentlySelectedTables().iterator().next();
			String s=QInputDialog.getText(this, QtProgramInfo.programName, "Short name: ");
			if(s!=null)
			{
				LimsTableSettings ts=limsManager.getCreateTableSettings(ref);
				if(s.equals(""))
					s=null;
				ts.shortName=s;
			}
			limsManager.saveTableSettings();
		}
		listTables.updateListOfTables();
	}

	/**
	 * Only reads: a table without settings is shown with a fresh LimsTableSettings' value, and
	 * nothing is created. With several tables selected, the checkbox shows the value of the table
	 * the loop visits last. With no selection it keeps its state.
	 */
	public void actionListSelectionChanged()
	{
		for(LimsTableReference ref:listTables.getCurrentlySelectedTables())
		{
			LimsTableSettings ts=limsManager.getTableSettings(ref);
			if(ts==null)
				ts=new LimsTableSettings();
			cbContinuousCopy.setChecked(ts.continuousCopy);
		}
	}

	/**
	 * Writes the checkbox state to every selected table, creating settings where none exist, then
	 * saves once. With nothing selected, only the save happens.
	 */
	public void actionCacheSettingChange()
	{
		for(LimsTableReference ref:listTables.getCurrentlySelectedTables())
		{
			LimsTableSettings ts=limsManager.getCreateTableSettings(ref);
			ts.continuousCopy=cbContinuousCopy.isChecked();
		}
		limsManager.saveTableSettings();
	}

	/**
	 * Like actionViewTable, this opens something only when exactly one view is selected.
	 */
	public void actionViewView()
	{
		if(listViews.getCurrentlySelectedViews().size()==1)
		{
			LimsView view=listViews.getCurrentlySelectedViews().iterator().next();
			openView(view);
		}
	}
	
	public void openView(LimsView view)
	{
		LimsContentWindow w=new LimsContentWindow(client);
		w.setLimsView(view);
	}


	/**
	 * Views are favourites in the current user profile, so removal edits that profile and stores
	 * it back, and only after checkAuthorSelected passes. If storing fails, an error is shown, but
	 * the in-memory profile keeps the removals.
	 */
	public void actionRemoveView()
	{
		try
		{
			if(QTutil.checkAuthorSelected(client,this))
			{
				for(LimsView view:listViews.getCurrentlySelectedViews())
				{
					client.getCurrentUserProfile().removeFavourite(view);
				}
				client.storeProfile(client.getCurrentUserProfile());
			}
		} catch (IOException e)
		{
			QTutil.printError(this, "Error saving profile", e);
		}
	}
	
	/**
	 * Document and connection changes rebuild the table list through invokeLater, which queues the
	 * work on the Qt event thread. Profile changes refresh the view list at once, on the calling
	 * thread. Other events are ignored.
	 */
	public void clientEvent(ClientEvent event) {
		if(event instanceof ClientEventDocumentsChanged ||
				event instanceof ClientEventConnectionChanged)
		{
			QApplication.invokeLater(new Runnable(){
				public void run() {
					listTables.updateListOfTables();
				}});
		} else if(event instanceof ClientEventProfilesChanged)
		{
			listViews.updateListOfViews();
		}
	}

	
	/**
	 * Works in steps: parse the scanned text into a record reference, find the table for that
	 * record, then open it in the first favourite view containing the table. If no favourite has
	 * it, a temporary one-table view is used. Each failed step shows an error and stops.
	 */
	public void actionScanQR()
	{
		String qr=DialogScanQR.runDia();
		// A cancelled scan gives null and does nothing.
		if(qr==null)
			return;
				
		RecordRefQR recordRef=RecordRefQR.parseRecRef(qr);
		System.out.println(recordRef);
		if(recordRef==null)
		{
			QTutil.printError(this, tr("Could not parse the QR code"));
			return;
		}

		// The table is looked up from the record reference in the parsed code. A record whose
		// table the manager can't resolve stops here.
		recordRef.tableRef=limsManager.getTableForInsert(recordRef.recRef);
		if(recordRef.tableRef==null)
		{
			QTutil.printError(this, tr("Could not find table for entry"));
			return;
		}

		// Prefer a favourite view that already contains the table
		if(client.getCurrentUserProfile()!=null)
		{
			Collection<LimsView> views=client.getCurrentUserProfile().getFavourites(LimsView.class);
			// The first matching view in the favourites' iteration order wins.
			for(LimsView view:views)
			{
				if(view.tables.contains(recordRef.tableRef))
				{
					openQR(view, recordRef);
					return;
				}
			}
		}
			
		// Fallback for a table the manager declares: the view built here holds only this table and
		// is not added to the profile.
		if(limsManager.getTableDeclarations().keySet().contains(recordRef.tableRef))
		{
			LimsView view=new LimsView();
			view.tables.add(recordRef.tableRef);
			openQR(view, recordRef);
		} else {
			QTutil.printError(this, tr("Cannot find referenced table")+": "+recordRef.tableRef.toString());
		}
	}

	/**
	 * Opens a new window on the given view, with the scanned record set as its search.
	 */
	private void openQR(LimsView view, RecordRefQR recordRef)
	{
		LimsContentWindow w=new LimsContentWindow(client);
		w.setQRsearch(recordRef);
		w.setLimsView(view);
	}
	
}
