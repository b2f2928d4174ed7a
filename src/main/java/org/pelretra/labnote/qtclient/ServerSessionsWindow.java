/*
 * Shows the server's sessions in a sortable three-column table (address, client, auth) and refills
 * it when the window is built, when Refresh is clicked and whenever the client reports a profiles
 * change. updateListOfSessions is the single refill path: it rebuilds listSessions from the
 * server, or from one placeholder entry when that is not possible, then replaces every table row.
 * clientEvent does not refill directly but hands the refill to the Qt event loop through
 * invokeLater.
 */
package org.pelretra.labnote.qtclient;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;
import org.pelretra.labnote.server.SessionInfo;

public class ServerSessionsWindow extends QWidget implements ClientEventListener {
	private Client client;
	
	private QTableWidget listProfiles;
	private final String strRefresh=tr("Refresh");
	/**
	 * Rows built by the last refill; cleared at the start of each refill.
	 */
	private ArrayList<SessionInfo> listSessions=new ArrayList<SessionInfo>();
	
	private QPushButton bRefresh=new QPushButton(strRefresh);
	
	public ServerSessionsWindow(Client client) {
		this.client=client;
		
		listProfiles=new QTableWidget();
		listProfiles.setColumnCount(3);
		listProfiles.setShowGrid(false);
		listProfiles.setHorizontalHeaderLabels(Arrays.asList(tr("Address"),tr("Client"),tr("Auth")));
		listProfiles.verticalHeader().hide();
		listProfiles.horizontalHeader().setStretchLastSection(true);
		listProfiles.setAlternatingRowColors(true);
		listProfiles.setSortingEnabled(true);
		listProfiles.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		
		QHBoxLayout layoutButtons=new QHBoxLayout();
		layoutButtons.addWidget(bRefresh);
		layoutButtons.addStretch();

		QVBoxLayout totalLayout=new QVBoxLayout();
		totalLayout.addWidget(listProfiles);
		totalLayout.addLayout(layoutButtons);
		setLayout(totalLayout);
		
		// Bound by slot name, so the string must match the method's signature exactly.
		bRefresh.clicked.connect(this, "updateListOfSessions()");
		
		updateListOfSessions();
		
		// Registered after the first fill, so later profile-change events trigger refills of an
		// already populated table.
		client.registerDocumentListListener(this);
		setWindowTitle(QtProgramInfo.programName+" - "+tr("Manage sessions"));
		QtLabstoryResource.setWindowIcon(this);
		setMinimumWidth(600);
	}
	
	
	
	private void updateListOfSessions() {
		listSessions.clear();
		// When no connection is ready or the request fails, the table shows one row whose address
		// column carries the message and whose other columns come from a default SessionInfo.
		if(client.connectionReady()){
			try {
				listSessions.addAll(client.conn.getSessionsInfo());
			} catch (IOException e) {
				e.printStackTrace();
				SessionInfo info=new SessionInfo();
				info.address=tr("I/O error");
				listSessions.add(info);
			}
		}else{
			SessionInfo info=new SessionInfo();
			info.address="Not connected";
			listSessions.add(info);
		}
		
		// Removes rows from the top until none remain.
		while(listProfiles.rowCount()>0)
			listProfiles.removeRow(0);
		
		
		// Sorting is off while rows are added; with it on, the table could re-sort after a setItem
		// call and the index just inserted would no longer address the new row's other cells. It
		// is turned back on after the loop, which sorts the finished rows once.
		listProfiles.setSortingEnabled(false);
		for(SessionInfo info:listSessions){
			final int row=listProfiles.rowCount();
			listProfiles.insertRow(row);

			listProfiles.setItem(row, 0, new QTableWidgetItem(info.getAddress()));
			listProfiles.setItem(row, 1, new QTableWidgetItem(info.getClientName()));
			listProfiles.setItem(row, 2, new QTableWidgetItem(info.getAuth()));
			
			// Column 0 keeps the entry's index in listSessions, which still identifies the session
			// after the user re-sorts the table.
			listProfiles.item(row, 0).setData(Qt.ItemDataRole.UserRole, row);
			// These flags leave every cell selectable and enabled but not editable.
			listProfiles.item(row, 0).setFlags(Qt.ItemFlag.ItemIsSelectable,Qt.ItemFlag.ItemIsEnabled);
			listProfiles.item(row, 1).setFlags(Qt.ItemFlag.ItemIsSelectable,Qt.ItemFlag.ItemIsEnabled);
			listProfiles.item(row, 2).setFlags(Qt.ItemFlag.ItemIsSelectable,Qt.ItemFlag.ItemIsEnabled);
		}
		listProfiles.setSortingEnabled(true);
		listProfiles.resizeColumnsToContents();
	}



	@Override
	public void clientEvent(ClientEvent event) {
		// Other event types are ignored.
		if(event instanceof ClientEventProfilesChanged){
			QApplication.invokeLater(new Runnable(){
				@Override
					public void run() {
						updateListOfSessions();
					}
					
			});
		}
	
	}

	
}
