/*
 * Shows one author's favourites (groups, projects, tags, attributes, authors, LIMS views and
 * document searches) in a two-column table. The user can delete or create entries, copy selected
 * ones into the current user's profile, or send them to chosen authors as a suggestion
 * notification. The profile shown is either the override profile passed in or the one fetched from
 * the client's author storage by ID, and Create and Delete appear only in the second case. Edits
 * go through storeAuthor, and updatecontent rebuilds the table on construction, after a copy and
 * on each profiles-changed client event. The window registers as a client listener when built and
 * unregisters when closed.
 */
package org.pelretra.labnote.qtclient.profiles;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QInputDialog;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.document.query.DocumentQueryBookmark;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.notification.NotificationSuggestFavourites;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class UserAttributesWindow extends QWidget implements ClientEventListener
	{
	private final AuthorID id;
	private final Client client;
	private QPushButton bCreate=null;
	private QPushButton bDelete=null;
	private QPushButton bClose=new QPushButton(tr("Close"));
	private QPushButton bSendNotification=new QPushButton(new QIcon(QtLabstoryResource.notificationNew),tr("Send selected entries"));
	private final QTableWidget listFavourites;

	/**
	 * When non-null, getAuthor returns this profile instead of the stored one, and the constructor
	 * leaves out the Create and Delete buttons.
	 */
	private AuthorProfile overrideProfile;
	
	/**
	 * Without an override the profile is looked up in storage on every call, so actions edit
	 * whatever object storage returns at that moment.
	 */
	private AuthorProfile getAuthor()
		{
		if(overrideProfile!=null)
			return overrideProfile;
		else
			return client.authorStorage.getProfile(id);
		}
	
	/**
	 * A failed store is reported to the user. The caller is not told, and the in-memory profile
	 * keeps the change.
	 */
	private void storeAuthor(AuthorProfile info)
		{
		//TODO when connected, should ask server to update profile
		
		try
			{
			client.storeProfile(info);
			}
		catch (IOException e)
			{
			e.printStackTrace();
			QTutil.printError(this, tr("Error storing profile"));
			}
		}
	
	
	/**
	 * Rebuilds the whole table from the displayed profile; entries that the current user also
	 * holds get a bold type cell, and with no current user an empty profile stands in so nothing
	 * is bolded.
	 */
	private void updatecontent()
		{
		AuthorProfile prof=getAuthor();
		AuthorProfile profMe=client.getCurrentUserProfile();
		if(profMe==null)
			profMe=new AuthorProfile();
		
		//Remove old rows
		while(listFavourites.rowCount()>0)
			listFavourites.removeRow(0);
		
		//Sort to make things nicer. Group by type, then by ID
		LinkedList<FavouriteObject<?>> favs=new LinkedList<FavouriteObject<?>>(prof.getFavourites());
		// Orders first by fully qualified class name, then by toString; for example two TagIDs
		// compare by their text, while a GroupID and a TagID compare only by class name.
		Collections.sort(favs, new Comparator<FavouriteObject<?>>(){
			public int compare(FavouriteObject<?> a, FavouriteObject<?> b)
				{
				int comp=a.getClass().getName().compareTo(b.getClass().getName());
				if(comp!=0)
					return comp;
				
				return a.toString().compareTo(b.toString());
				}
			});
		
		//Create new rows
		listFavourites.setSortingEnabled(false);
		for(FavouriteObject<?> fav:favs)
			{
			// Sorting was switched off above so that an appended row keeps this index while its
			// cells are filled; with sorting on, setItem could move the row.
			int row=listFavourites.rowCount();
			listFavourites.insertRow(row);
			// Types not matched below keep their class name as the label.
			String favName=fav.getClass().getName();
			if(fav instanceof GroupID)
				favName=tr("Research group");
			else if(fav instanceof ProjectID)
				favName=tr("Project");
			else if(fav instanceof TagID)
				favName=tr("Tag");
			else if(fav instanceof AttributeID)
				favName=tr("Attribute");
			else if(fav instanceof AuthorID)
				favName=tr("Author");
			else if(fav instanceof LimsView)
				favName=tr("LIMS View");
			else if(fav instanceof DocumentQueryBookmark)
				favName=tr("Document search");
			QTableWidgetItem itemType=new QTableWidgetItem(favName);
			
			//Mark favourites that exist in user's own profile
			if(profMe.hasFavourite(fav))
				{
				QFont f=itemType.font();
				f.setBold(true);
				itemType.setFont(f);
				}
			
			System.out.println("--------- "+fav);
			listFavourites.setItem(row, 0, itemType);
			listFavourites.setItem(row, 1, new QTableWidgetItem(fav.toString()));
			// The favourite object itself is kept in column 0 under UserRole, and getSelected
			// reads it back from there.
			listFavourites.item(row, 0).setData(Qt.ItemDataRole.UserRole, fav);
			// Every cell is selectable, enabled and draggable but not editable; this needs both
			// column cells set just above.
			for(int i=0;i<listFavourites.columnCount();i++)
				listFavourites.item(row, i).setFlags(new Qt.ItemFlag[]{Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled, Qt.ItemFlag.ItemIsDragEnabled});
			}
		// Turning sorting back on lets the header order the rows again once all rows are filled.
		listFavourites.setSortingEnabled(true);
		}
	
	/**
	 * Removes the selected favourites and stores the profile; the table itself is only rebuilt
	 * when a profiles-changed event arrives.
	 */
	public void actionDelete()
		{
		Set<FavouriteObject<?>> sel=getSelected();
		AuthorProfile prof=getAuthor();
		prof.removeFavourites(sel);
		storeAuthor(prof);
		}
	
	public void actionCreateGroup()
		{
		String s=QInputDialog.getText(this, QtProgramInfo.programName, tr("New group"));
		// A null or empty name adds nothing; groups and projects are tied to the profile's author
		// ID, while tags and attributes below take only the name.
		if(s!=null && !s.equals(""))
			{
			AuthorProfile ai=getAuthor();
			ai.addFavourite(new GroupID(ai.authorID, s));
			storeAuthor(ai);
			}
		}
	
	public void actionCreateProject()
		{
		String s=QInputDialog.getText(this, QtProgramInfo.programName, tr("New project"));
		if(s!=null && !s.equals(""))
			{
			AuthorProfile ai=getAuthor();
			ai.addFavourite(new ProjectID(ai.authorID, s));
			storeAuthor(ai);
			}
		}
	
	public void actionCreateTag()
		{
		String s=QInputDialog.getText(this, QtProgramInfo.programName, tr("New tag"));
		if(s!=null && !s.equals(""))
			{
			AuthorProfile ai=getAuthor();
			ai.addFavourite(new TagID(s));
			storeAuthor(ai);
			}
		}

	public void actionCreateAttribute()
		{
		String s=QInputDialog.getText(this, QtProgramInfo.programName, tr("New attribute"));
		if(s!=null && !s.equals(""))
			{
			AuthorProfile ai=getAuthor();
			ai.addFavourite(new AttributeID(s));
			storeAuthor(ai);
			}
		}

	
	/**
	 * AuthorID is required for allowing creation of groups etc
	 */
	public UserAttributesWindow(Client client, AuthorID id, AuthorProfile overrideProfile)
		{
		this.overrideProfile=overrideProfile;
		this.client=client;
		this.id=id;
		// Create and Delete are offered only when the window edits the stored profile, not an
		// override.
		boolean showNewDelete=overrideProfile==null;
		// Registered here and removed again in closeEvent.
		client.registerDocumentListListener(this);
		
		listFavourites=new QTableWidget();
		
		listFavourites.setColumnCount(2);
		listFavourites.setShowGrid(false);
		listFavourites.setHorizontalHeaderLabels(Arrays.asList(new String[]{tr("Type"),tr("Content")}));
		
		listFavourites.verticalHeader().hide();

		listFavourites.horizontalHeader().setStretchLastSection(true);
		listFavourites.setAlternatingRowColors(true);
		listFavourites.setSortingEnabled(true);
		listFavourites.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		// Entries can be dragged out of the table, but nothing can be dropped into it.
		listFavourites.setDragDropMode(QAbstractItemView.DragDropMode.DragOnly);
		listFavourites.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);

		if(showNewDelete)
			{
			bCreate=new QPushButton(tr("Create"));
			bDelete=new QPushButton(tr("Delete"));
			
			QMenu menuCreate=new QMenu();
			QAction actCreateGroup=menuCreate.addAction(tr("Research group"));
			QAction actCreateProject=menuCreate.addAction(tr("Project"));
			QAction actCreateTag=menuCreate.addAction(tr("Tag"));
			QAction actCreateAttribute=menuCreate.addAction(tr("Attribute"));
			bCreate.setMenu(menuCreate);
			
			// Slots are bound by signature string, so these methods must stay public with exactly
			// these names and no arguments.
			actCreateGroup.triggered.connect(this,"actionCreateGroup()");
			actCreateProject.triggered.connect(this,"actionCreateProject()");
			actCreateTag.triggered.connect(this,"actionCreateTag()");
			actCreateAttribute.triggered.connect(this,"actionCreateAttribute()");
			}
		QPushButton bCopy=new QPushButton(tr("Copy to my profile"));

		
		QHBoxLayout blay=new QHBoxLayout();
		if(bCreate!=null)
			blay.addWidget(bCreate);
		if(bDelete!=null)
			blay.addWidget(bDelete);
		blay.addWidget(bCopy);

		// id is used here even when an override profile is given, so it must not be null.
		QLabel labelUser=new QLabel(tr("Profile")+": "+id.toString());
		if(bDelete!=null)
			bDelete.clicked.connect(this,"actionDelete()");
		bCopy.clicked.connect(this,"actionCopy()");
		
		QHBoxLayout hlayout1=new QHBoxLayout();
		hlayout1.addWidget(QTutil.withinTitledFrame(tr("Favourites"),listFavourites));
		hlayout1.setContentsMargins(0, 0, 0, 0);
		hlayout1.setSpacing(2);

		QHBoxLayout hlayout2=new QHBoxLayout();
		hlayout2.addWidget(labelUser);
		hlayout2.addStretch();
		hlayout2.addWidget(bSendNotification);
		hlayout2.addWidget(bClose);
		hlayout2.setContentsMargins(0, 0, 0, 0);
		
		hlayout1.setSpacing(2);
		
		QVBoxLayout vlayout=new QVBoxLayout();
		vlayout.addLayout(hlayout1);
		vlayout.addLayout(blay);
		vlayout.addLayout(hlayout2);
		vlayout.setContentsMargins(2,2,2,2);
		vlayout.setSpacing(2);
		
		
		bClose.clicked.connect(this,"actionClose()");
		bSendNotification.clicked.connect(this,"actionSendNotification()");

		
		this.setLayout(vlayout);
		this.setWindowTitle(QtProgramInfo.programName+" - "+tr("User profile"));
		QtLabstoryResource.setWindowIcon(this);
		this.setMinimumWidth(640);
		this.setMinimumHeight(400);
		
		updatecontent();
		}

	public void actionClose()
		{
		this.close();
		}


	/**
	 * Copy entries to own user
	 */
	public void actionCopy()
		{
		// Does nothing when the selection is empty or there is no current user; otherwise the
		// entries are added to the current user's profile, stored, and the table refreshed so
		// copied rows turn bold.
		Set<FavouriteObject<?>> sel=getSelected();
		if(!sel.isEmpty())
			{
			AuthorProfile profme=client.getCurrentUserProfile();
			if(profme!=null)
				{
				profme.addFavourites(sel);
				storeAuthor(profme);
				updatecontent();
				}
			}
		}
	
	public Set<FavouriteObject<?>> getSelected()
		{
		// selectedItems gives one item per cell, so a selected row gives two; both read the
		// favourite from column 0, and the set keeps it once.
		Set<FavouriteObject<?>> rows=new HashSet<FavouriteObject<?>>();
		for(QTableWidgetItem i:listFavourites.selectedItems())
			{
			rows.add((FavouriteObject<?>) listFavourites.item(i.row(), 0).data(Qt.ItemDataRole.UserRole));
			}
		
		return rows;
		}
	
		
	public void actionSendNotification()
		{
		// Builds a fresh profile holding only the author ID and the selected favourites, so
		// recipients get the selection rather than the whole profile; for example 3 selected rows
		// and 2 recipients upload 2 notifications carrying the same 3 favourites.
		AuthorProfile curProf = getAuthor();
		AuthorProfile prof = new AuthorProfile();
		prof.authorID = curProf.authorID;
		prof.addFavourites(getSelected());
		// Nothing is sent unless both checks pass, and a null recipient result from the dialog
		// also sends nothing.
		if (QTutil.checkConnected(client, this) && QTutil.checkAuthorSelected(client, this))
			{
			Collection<AuthorID> allTo = DialogSelectRecipients.openDialog(client);

			if (allTo != null)
				{
				AuthorID from = client.getCurrentUserProfile().authorID;
				
				try
					{
					// An IOException ends the loop, so recipients after the failing one get
					// nothing and a single error is shown.
					for(AuthorID to:allTo)
						{
						NotificationSuggestFavourites n = new NotificationSuggestFavourites(from, to, prof);
						client.conn.uploadNotification(n.calculateID(), n);
						}
					}
				catch (IOException e)
					{
					e.printStackTrace();
					QTutil.printError(this, tr("Error sending notification"));
					}
				}
			}
		}
	
	public void clientEvent(final ClientEvent event)
		{
		// The refresh is queued to run on the Qt event thread through invokeLater, and event types
		// other than profiles-changed are ignored.
		QApplication.invokeLater(new Runnable()
			{
			public void run()
				{
				if(event instanceof ClientEventProfilesChanged)
					updatecontent();
				}
			});
		}
	
	@Override
	protected void closeEvent(QCloseEvent event)
		{
		super.closeEvent(event);
		// Unregistering stops the client from sending events to a closed window.
		client.unregisterDocumentListListener(this);
		}
	}
