/*
 * Shows one table row per author, merging the profiles held in client.authorStorage with the
 * profile IDs the server lists, and lets the user create, delete, export, upload and download
 * profiles and import or export keys. Each row's first cell carries an AuthorProfileRef, which
 * getCurrentlySelectedProfiles reads back to turn the selection into AuthorIDs for every action.
 * The table is rebuilt from scratch by updateListOfProfiles in these cases: at construction, on
 * Refresh, after an upload or download, and whenever the client reports a profile or connection
 * change. The pane registers itself as a client listener in the constructor and unregisters in
 * disposed.
 */
package org.pelretra.labnote.qtclient.profiles;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.crypto.Key;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.pelretra.labnote.giftfile.GiftObjectAuthor;
import org.pelretra.labnote.messages.ProfileUploadSettings;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.giftfile.GiftFileWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Central place for author information.
 */
public class UserProfilesPane extends QWidget implements ClientEventListener
{
	private Client client;
	
	private QTableWidget listProfiles;
	/**
	 * Set on the Remote cell of rows whose ID appears in the server's profile list.
	 */
	private final QIcon iconDocStoredCompleteRemote=new QIcon(QtLabstoryResource.docStoredCompleteRemote);

	private final String strNewProfile=tr("New");
	private final String strDeleteProfile=tr("Delete");
	private final String strExportProfile=tr("Export profile");
	private final String strImportKey=tr("Import key");
	private final String strExportKey=tr("Export key");
	private final String strDownloadProfile=tr("Download");
	private final String strUploadProfile=tr("Upload");
	private final String strProfileAttributes=tr("Show profile");
	/**
	 * Shown by checkStoredLocally when an action needs a profile that exists only on the server.
	 */
	private final String strNotStoredLocally=tr("Profile is not stored locally");
	private final QPushButton bNewProfile=new QPushButton(new QIcon(QtLabstoryResource.authorAdd), strNewProfile, this);
	private final QPushButton bDeleteProfile=new QPushButton(new QIcon(QtLabstoryResource.remove), strDeleteProfile, this);
	private final QPushButton bExportProfile=new QPushButton(strExportProfile, this);
	private final QPushButton bDownloadProfile=new QPushButton(new QIcon(QtLabstoryResource.download), strDownloadProfile, this);
	private final QPushButton bUploadProfile=new QPushButton(new QIcon(QtLabstoryResource.upload), strUploadProfile, this);
	private final QPushButton bProfileAttributes=new QPushButton(strProfileAttributes, this);
	private final QPushButton bExportKey=new QPushButton(strExportKey, this);
	private final QPushButton bImportKey=new QPushButton(strImportKey, this);
	private final QPushButton bRefresh=new QPushButton("Refresh", this);

	private String strFailedToDownloadProfile=tr("Failed to download profile");
	
	
	public UserProfilesPane(Client client)
		{
		this.client=client;
		
		listProfiles=new QTableWidget();
		listProfiles.setColumnCount(4);
		listProfiles.setShowGrid(false);
		listProfiles.setHorizontalHeaderLabels(Arrays.asList(tr("Name"),tr("E-mail"),tr("Local"),tr("Remote")));
		listProfiles.verticalHeader().hide();
		listProfiles.horizontalHeader().setStretchLastSection(true);
		listProfiles.setAlternatingRowColors(true);
		// updateListOfProfiles switches sorting off while it inserts rows and back on afterwards,
		// so this initial value is restored after every rebuild.
		listProfiles.setSortingEnabled(true);
		listProfiles.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		// Double-clicking a row does the same as the Show profile button.
		listProfiles.doubleClicked.connect(this, "actionProfileAttributes()");
		// Rows can only be dragged out of the table; updateListOfProfiles gives every cell the
		// ItemIsDragEnabled flag to match.
		listProfiles.setDragDropMode(QAbstractItemView.DragDropMode.DragOnly);
		
		QVBoxLayout layoutButtons=new QVBoxLayout();
		layoutButtons.addWidget(bRefresh);
		layoutButtons.addWidget(bNewProfile);
		layoutButtons.addWidget(bDeleteProfile);
		layoutButtons.addSpacing(10);
		layoutButtons.addWidget(bExportProfile);
		layoutButtons.addSpacing(10);
		layoutButtons.addWidget(bUploadProfile);
		layoutButtons.addWidget(bDownloadProfile);
		layoutButtons.addSpacing(10);
		layoutButtons.addWidget(bProfileAttributes);
		layoutButtons.addStretch();
		layoutButtons.addWidget(bExportKey);
		layoutButtons.addWidget(bImportKey);
		layoutButtons.setSpacing(0);
		
		bNewProfile.clicked.connect(this, "actionNewProfile()");
		bDeleteProfile.clicked.connect(this, "actionDeleteProfile()");
		bUploadProfile.clicked.connect(this, "actionUploadProfile()");
		bDownloadProfile.clicked.connect(this, "actionDownloadProfile()");
		bProfileAttributes.clicked.connect(this, "actionProfileAttributes()");
		bExportProfile.clicked.connect(this, "actionExportProfile()");
		bExportKey.clicked.connect(this, "actionExportKey()");
		bImportKey.clicked.connect(this, "actionImportKey()");
		bRefresh.clicked.connect(this, "updateListOfProfiles()");
		
		QHBoxLayout totalLayout=new QHBoxLayout();
		totalLayout.addWidget(listProfiles);
		totalLayout.addLayout(layoutButtons);
		this.setLayout(totalLayout);

		// The first fill also queries the server if the connection is already ready.
		updateListOfProfiles();
		
		// Registered only after the first fill; disposed removes this registration.
		client.registerDocumentListListener(this);
		
		setWindowTitle(QtProgramInfo.programName+" - "+tr("Manage profiles"));
		QtLabstoryResource.setWindowIcon(this);
		setMinimumWidth(640);
		}
	
	
	/**
	 * Update list of user accounts
	 */
	public void updateListOfProfiles()
		{
		//Remove all rows
		while(listProfiles.rowCount()>0) listProfiles.removeRow(0);

		
		//Get a list of all authors
		HashSet<AuthorID> atLocal=new HashSet<AuthorID>();
		// Filled from local storage first, so that atLocal can record exactly the local IDs before
		// server-only IDs are added.
		TreeMap<AuthorID, AuthorProfile> authors=new TreeMap<AuthorID, AuthorProfile>();
		for(AuthorProfile e:client.authorStorage.getAllAuthorProfiles())
			authors.put(e.authorID, e);
		atLocal.addAll(authors.keySet());
		
		//Get a list of profiles on the server
		HashSet<AuthorID> atServer=new HashSet<AuthorID>();
		try
			{
			// Without a ready connection, atServer stays empty, so no row gets the remote icon and
			// no server-only rows appear.
			if(client.connectionReady())
				{
				atServer.addAll(client.conn.getProfileList());
				for(AuthorID id:atServer)
					{
					// A server-only ID gets an empty placeholder profile with no key, so it still
					// produces a row.
					if(!authors.containsKey(id))
						{
						AuthorProfile prof=new AuthorProfile();
						prof.authorID=id;
						authors.put(id,prof);
						}
					}
				}
			} 
		catch (IOException e)
			{
			// On failure the table is still rebuilt, from the local profiles plus any server IDs
			// added before the exception.
			QTutil.printError(this, tr("Unable to update list of profiles"), e);
			}
		
		//Add one row for each author
		listProfiles.setSortingEnabled(false);
		for(AuthorID id:authors.keySet())
			{
			int row=listProfiles.rowCount();
			listProfiles.insertRow(row);
			
			AuthorProfile e=authors.get(id);
			// Local column text: "-" for a local profile without a key, otherwise the key type
			// plus " (s+p)" when a secret key is present or " (p)" for a public key only.
			String statusLocal="-";
			if(e.key!=null)
				{
				statusLocal=KeyTypeRegistry.getTypeForKey(e.key);
				if(e.key.hasSecretKey())
					statusLocal+=" (s+p)";		     
				else
					statusLocal+=" (p)";		     
				}
			// Server-only rows show an empty Local cell instead of "-", which keeps them apart
			// from local profiles that have no key.
			if(!atLocal.contains(id))
				statusLocal="";

			QTableWidgetItem itemRemote=new QTableWidgetItem("");
			if(atServer.contains(id))
				itemRemote.setIcon(iconDocStoredCompleteRemote);
			
			listProfiles.setItem(row, 0, new QTableWidgetItem(id.getName()));
			listProfiles.setItem(row, 1, new QTableWidgetItem(id.getEmail()));
			listProfiles.setItem(row, 2, new QTableWidgetItem(statusLocal));
			listProfiles.setItem(row, 3, itemRemote);
			// Column 0 holds the reference that getCurrentlySelectedProfiles reads, whatever cell
			// of the row is selected.
			listProfiles.item(row, 0).setData(Qt.ItemDataRole.UserRole, new AuthorProfileRef(id));
	
			// The flags leave out ItemIsEditable, so cells can be selected and dragged but not
			// edited.
			for(int i=0;i<4;i++)
				listProfiles.item(row, i).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled, Qt.ItemFlag.ItemIsDragEnabled);
			}

		listProfiles.setSortingEnabled(true);

		//Adjust size
		listProfiles.horizontalHeader().resizeSections(QHeaderView.ResizeMode.ResizeToContents);
		listProfiles.resizeColumnsToContents();
		listProfiles.horizontalHeader().setStretchLastSection(true);
		}



	
	
	/**
	 * Get currently selected profiles (at the moment)
	 */
	public Collection<AuthorID> getCurrentlySelectedProfiles()
		{
		// With whole-row selection each selected row yields four items, so the set keeps one ID
		// per row; for example, two selected rows give eight items and two IDs.
		Set<AuthorID> rows=new HashSet<AuthorID>();
		for(QTableWidgetItem i:listProfiles.selectedItems())
			rows.add( ((AuthorProfileRef)listProfiles.item(i.row(), 0).data(Qt.ItemDataRole.UserRole)).getID());
		return rows;
		}
	
	
	/******************************
	 * These are all triggered by the user
	 ******************************/
	public void actionNewProfile()
		{
		DialogNewAuthor w=new DialogNewAuthor(client);
		w.show();
		}
	
	
	
	
	/**
	 * Returns true if the profile is in local storage. Otherwise it shows strNotStoredLocally and
	 * returns false, so each caller skips that ID.
	 */
	private boolean checkStoredLocally(AuthorID id)
		{
		if(client.authorStorage.getProfile(id)!=null)
			return true;
		else
			{
			QMessageBox.critical(this, QtProgramInfo.programName, strNotStoredLocally);
			return false;
			}
		}
	
	public void actionProfileAttributes()
		{
		Collection<AuthorID> authors=getCurrentlySelectedProfiles();
		// Exactly one row must be selected; zero or several rows give the same error.
		if(authors.size()==1)
			{
			AuthorID id=authors.iterator().next();
			
			if(checkStoredLocally(id))
				{
				UserAttributesWindow w=new UserAttributesWindow(client, id, null);
				w.show();
				}
			}
		else
			{
			QMessageBox.critical(this, QtProgramInfo.programName, tr("Select 1 user"));
			}
		}
	

	
	/**
	 * Delete user
	 */
	public void actionDeleteProfile()
		{
		Collection<AuthorID> authors=getCurrentlySelectedProfiles();
		
		if(!authors.isEmpty())
			{
			QMessageBox.StandardButton ret=QMessageBox.information(
					this, 
					QtProgramInfo.programName, 
					tr("Do you really want to delete selected profiles?"),
					QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No);	
		
			if(ret==QMessageBox.StandardButton.Yes)
				{
				try 
					{
					// Server-only IDs each show an error and are skipped. An IOException stops the
					// loop, so the remaining profiles are not deleted.
					for(AuthorID id:authors)
						if(checkStoredLocally(id))
							client.deleteProfile(id);
					} 
				catch (IOException e) 
					{
					QTutil.printError(this, tr("Error writing author profiles"), e);
					}
				}
			}
		}

	
	
	
	/**
	 * Action: export profile
	 */
	public void actionExportProfile()
		{
		Collection<AuthorID> authors=getCurrentlySelectedProfiles();

		System.out.println(getCurrentlySelectedProfiles());
		if(!authors.isEmpty())
			{
			GiftFileWindow w=new GiftFileWindow(client);
			// The first profile that is not stored locally aborts the whole export, and the window
			// is never shown.
			for(AuthorID id:getCurrentlySelectedProfiles())
				{
				GiftObjectAuthor ob=new GiftObjectAuthor();
				ob.p=client.authorStorage.getProfile(id);
				if(ob.p==null)
					{
					QTutil.printError(this, tr("Can only export local profiles"));
					return;
					}
				w.addObject(ob);
				}
			w.show();
			}
		}
	

	/**
	 * Load key into a profile
	 */
	public void actionImportKey()
		{
		Collection<AuthorID> authors=getCurrentlySelectedProfiles();
		
		if(authors.size()==1)
			{
			// An empty string means the dialog was cancelled.
			String dirName=QFileDialog.getExistingDirectory(this, tr("Select which directory to load key from"));
			try 
				{
				if(dirName.equals(""))
					return;

				//Get profile and load key
				AuthorProfile ai=client.authorStorage.getProfile(authors.iterator().next());
				// A null result means no key was found in the directory.
				Key key=KeyTypeRegistry.loadAnyKey(new File(dirName));

				if(key!=null)
					{
					ai.key=key;
					client.authorStorage.storeProfile(ai);
					}
				else
					QMessageBox.critical(this, QtProgramInfo.programName, tr("No cryptographic key in the given directory"));
				} 
			catch (Exception e) 
				{
				QMessageBox.critical(this, QtProgramInfo.programName, tr("Failed to import cryptographic key"));
				e.printStackTrace();
				}
			}		
		}
	

	
	
	/**
	 * Store key from a profile
	 */
	public void actionExportKey()
		{
		Collection<AuthorID> authors=getCurrentlySelectedProfiles();
		if(authors.size()==1)
			{
			String dirName=QFileDialog.getExistingDirectory(this, tr("Select directory for the keys"));
			try 
				{
				// Cancelling the dialog leaves dirName empty, and nothing is written.
				if(!dirName.equals(""))
					{
					AuthorProfile ai=client.authorStorage.getProfile(authors.iterator().next());
					if(ai.key!=null)
						ai.key.store(new File(dirName));
					else
						QMessageBox.critical(this, QtProgramInfo.programName, tr("Profile has no cryptographic key"));
					}
				}
			catch (Exception e)
				{
				QMessageBox.critical(this, QtProgramInfo.programName, tr("Failed to store cryptographic key"));
				e.printStackTrace();
				}
			}
		}
	

	
	/**
	 * Action: upload user profile
	 */
	public void actionUploadProfile()
		{
		Collection<AuthorID> authors=getCurrentlySelectedProfiles();

		if(!authors.isEmpty())
			{
			// A null result means nothing is uploaded, but the list is still refreshed below.
			ProfileUploadSettings s=DialogUploadProfileSettings.openDialog();
			if(s!=null)
				{
				try 
					{
					for(AuthorID id:authors)
						{
						if(checkStoredLocally(id))
							{
							AuthorProfile prof=client.authorStorage.getProfile(id);
		
							// An IOException aborts the loop, so later profiles in the selection
							// are not uploaded.
							client.conn.uploadProfile(prof, s);
							}
						}
					} 
				catch (IOException e) 
					{
					QMessageBox.critical(this, QtProgramInfo.programName, tr("Failed to upload profile"));
					e.printStackTrace();
					}
				}
			}
		// Rebuilds the list so the Remote column shows the result of the upload.
		updateListOfProfiles();
		}
	
	
	
	
	
	/**
	 * Action: download user profile
	 */
	public void actionDownloadProfile()
		{
		Collection<AuthorID> authors=getCurrentlySelectedProfiles();

		if(!authors.isEmpty())
			{
			try 
				{
				for(AuthorID id:authors)
					{
					// A null result shows an error for that ID and the loop goes on to the next
					// one. An IOException stops the rest.
					AuthorProfile prof=client.conn.downloadProfile(id);
					if(prof!=null)
						{
						client.authorStorage.updateAuthor(prof);
						// Besides the explicit refresh below, this change also reaches clientEvent
						// and queues another rebuild.
						client.signalProfilesChanged();
						}
					else
						QMessageBox.critical(this, QtProgramInfo.programName, strFailedToDownloadProfile);
					}
				} 
			catch (IOException e) 
				{
				QMessageBox.critical(this, QtProgramInfo.programName, strFailedToDownloadProfile);
				e.printStackTrace();
				}
			}
		updateListOfProfiles();
		}
	
	
	
	/********************************
	 * Listen to changes in the profiles and the connection
	 ********************************/
	@Override
	public void clientEvent(ClientEvent event)
		{
		// All other event types are ignored.
		if(event instanceof ClientEventProfilesChanged || event instanceof ClientEventConnectionChanged)
			{
			// The rebuild is deferred to the Qt event loop instead of running inside the client's
			// event dispatch.
			QApplication.invokeLater(new Runnable()
				{
				public void run()
					{
					updateListOfProfiles();
					}
				});
			}
		}
	
	@Override
	protected void disposed()
		{
		// Stops profile events when the pane is deleted together with its parent.
		client.unregisterDocumentListListener(this);
		super.disposed();
		}
	
	}
