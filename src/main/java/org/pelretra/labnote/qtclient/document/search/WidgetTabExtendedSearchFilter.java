/*
 * Builds a compound document filter from a list of picked favourites, a signed-state combo box, a
 * date range widget and title and content text fields, and hands it to a SearchParametersListener
 * whenever one of them changes. The Add button's menu is built from the current user's profile
 * favourites, split into five submenus by ID type. Picking an entry appends it to the shared
 * favourites list, which drives both the visible list and getQuery. getQuery ANDs every criterion
 * in a fixed order. Profile-change client events rebuild the menu through the Qt event loop.
 */
package org.pelretra.labnote.qtclient.document.search;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.SignedState;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryAttribute;
import org.pelretra.labnote.client.document.query.DocumentQueryAuthor;
import org.pelretra.labnote.client.document.query.DocumentQueryGroup;
import org.pelretra.labnote.client.document.query.DocumentQueryProject;
import org.pelretra.labnote.client.document.query.DocumentQuerySignedState;
import org.pelretra.labnote.client.document.query.DocumentQueryTag;
import org.pelretra.labnote.client.document.query.DocumentQueryTextcontent;
import org.pelretra.labnote.client.document.query.DocumentQueryTitle;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class WidgetTabExtendedSearchFilter extends QFrame implements ClientEventListener {

	private final Client client;
	private final SearchParametersListener listener;

	/**
	 * The item order is the mapping used by getQuery: index 0 ("Any state") adds no criterion, and
	 * 1 to 3 map to Unsigned, Signed and Witnessed. A new item needs a matching branch in
	 * getQuery, or selecting it throws the RuntimeException.
	 */
	public class DocStatus extends QComboBox {
		public DocStatus() {
			super();
			addItem(tr("Any state"));
			addItem(tr("Unsigned"));
			addItem(tr("Signed"));
			addItem(tr("Witnessed"));
			// Connected only after the items are added. Adding the first item moves the index from
			// -1 to 0, and a search fired then would run during field initialisation, before the
			// outer constructor has set listener.
			currentIndexChanged.connect(this,"actionClick()");
		}
		
		/**
		 * This is the slot named in the connect string, so its name and signature must stay
		 * "actionClick()". It forwards to the enclosing widget's private actionSearch.
		 */
		public void actionClick() { actionSearch(); }
		
		/**
		 * Returns null for "Any state", so that null is what getQuery passes on to andQuery.
		 */
		public DocumentQuery getQuery() {
			if (this.currentIndex()==0) return null;
			if (this.currentIndex()==1) return new DocumentQuerySignedState(SignedState.Unsigned);
			if (this.currentIndex()==2) return new DocumentQuerySignedState(SignedState.Signed);
			if (this.currentIndex()==3) return new DocumentQuerySignedState(SignedState.Witnessed);
			throw new RuntimeException("Internal error");
		}
	}
	
	private OptionalDateRangeWidget wDateRange = new OptionalDateRangeWidget();
	private DocStatus wDocState = new DocStatus();
	private QLineEdit tfTitle = new QLineEdit();
	private QLineEdit tfContent = new QLineEdit();
	
	/**
	 * Holds the picked filter objects in insertion order, which is the order getQuery ANDs them
	 * in. It is shared by the menu actions' add(), actionRemove, updateFavouritesList and
	 * getQuery.
	 */
	private LinkedList<FavouriteObject<?>> favourites = new LinkedList<FavouriteObject<?>>();
	private QPushButton bAddFav = new QPushButton(tr("Add"));
	private QPushButton bRemoveFav = new QPushButton(tr("Remove"));
	/**
	 * Assigned in the constructor rather than at declaration. updateFavouritesList is reached only
	 * from menu actions and actionRemove, which run after construction.
	 */
	private QListWidget listFavourites;
	
	
	
	/**
	 * Builds one submenu from a collection of favourites of one ID type. Each entry is an
	 * anonymous QAction whose add() slot captures its favourite, so picking it needs no lookup.
	 */
	private <E> QMenu updateFavouritesMenu(String menuName, Collection<? extends FavouriteObject<E>> fav) {
		LinkedList<FavouriteObject<?>> favs = new LinkedList<FavouriteObject<?>>(fav);
		// Sorts by class name first and then by toString. Example: favourites whose toString
		// values are "b" and "a", of the same class, appear as "a", "b".
		Collections.sort(favs, new Comparator<FavouriteObject<?>>() {
			@Override
			public int compare(FavouriteObject<?> first, FavouriteObject<?> second) {
				int comp = first.getClass().getName().compareTo(second.getClass().getName());
				if (comp != 0) return comp;
				return first.toString().compareTo(second.toString());
			}
		});
		QMenu menu = new QMenu(menuName);
		for (final FavouriteObject<?> f : favs) {
			// The menu is passed as parent, so each action belongs to that menu.
			QAction m = new QAction(f.toString(),menu) {
				@SuppressWarnings("unused")
				public void add() {
					// contains relies on FavouriteObject equality. Picking an entry that is
					// already listed adds no duplicate criterion and starts no search.
					if (!favourites.contains(f)) {
						favourites.add(f);
						updateFavouritesList();
						actionSearch();
					}
				}
			};
			menu.addAction(m);
			// The slot is found by the name "add()" on the anonymous class, so the string and the
			// method name must match.
			m.triggered.connect(m, "add()");
		}
		return menu;
	}
	
	/**
	 * Rebuilds the whole Add menu from the current profile. With no profile, an empty
	 * AuthorProfile is used so the five submenus are still built. Each call replaces the button's
	 * previous menu.
	 */
	private void updateFavouritesMenu() {
		AuthorProfile profMe = client.getCurrentUserProfile();
		if (profMe == null) profMe = new AuthorProfile();
		QMenu menuAuthor =  updateFavouritesMenu(tr("Author"), profMe.getFavourites(AuthorID.class));
		QMenu menuGroup = updateFavouritesMenu(tr("Group"),profMe.getFavourites(GroupID.class));
		QMenu menuProject =  updateFavouritesMenu(tr("Project"),profMe.getFavourites(ProjectID.class));
		QMenu menuTag =  updateFavouritesMenu(tr("Tag"),profMe.getFavourites(TagID.class));
		QMenu menuAttribute =  updateFavouritesMenu(tr("Attribute"),profMe.getFavourites(AttributeID.class));
		
		QMenu menu = new QMenu();
		menu.addMenu(menuAuthor);
		menu.addMenu(menuGroup);
		menu.addMenu(menuProject);
		menu.addMenu(menuTag);
		menu.addMenu(menuAttribute);
		bAddFav.setMenu(menu);
	}
	
	/**
	 * Clears and refills the list widget. Sorting is done on a copy, so favourites keeps the
	 * insertion order that getQuery uses.
	 */
	private void updateFavouritesList() {
		listFavourites.clear();
		LinkedList<FavouriteObject<?>> favs = new LinkedList<FavouriteObject<?>>(favourites);
		Collections.sort(favs, new Comparator<FavouriteObject<?>>() {
			@Override
			public int compare(FavouriteObject<?> first, FavouriteObject<?> second) {
				int comp = first.getClass().getName().compareTo(second.getClass().getName());
				if (comp != 0) return comp;
				return first.toString().compareTo(second.toString());
			}
		});
		for (FavouriteObject<?> fav : favs) {
			String favName = fav.getClass().getName();
			// Each row gets a short type prefix. Any other FavouriteObject type falls back to its
			// full class name. Example: a TagID whose toString is "x" shows as "T: x".
			if (fav instanceof GroupID) favName = tr("G");
			else if (fav instanceof ProjectID) favName = tr("P");
			else if (fav instanceof TagID) favName = tr("T");
			else if (fav instanceof AttributeID) favName = tr("At");
			else if (fav instanceof AuthorID) favName = tr("Au");
			
			int row = listFavourites.count();
			listFavourites.addItem(favName+": "+fav.toString());
			// Stores the favourite object itself in UserRole, so actionRemove can map a selected
			// row back to the entry in favourites.
			listFavourites.item(row).setData(Qt.ItemDataRole.UserRole, fav);
			// The flags leave out ItemIsEditable, so the row text cannot be edited in place.
			listFavourites.item(row).setFlags(new Qt.ItemFlags(new Qt.ItemFlag[]{Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled, Qt.ItemFlag.ItemIsDragEnabled}));
		}
	}
	
	@SuppressWarnings("unused")
	public void actionRemove() {
		for (QListWidgetItem i : listFavourites.selectedItems()) {
			@SuppressWarnings("rawtypes")
			FavouriteObject fav = (FavouriteObject<?>)i.data(Qt.ItemDataRole.UserRole);
			favourites.remove(fav);
		}
		updateFavouritesList();
		actionSearch();
	}
	
	public WidgetTabExtendedSearchFilter (Client client, SearchParametersListener listener) {
		this.client = client;
		this.listener = listener;
		client.registerDocumentListListener(this);
		this.listFavourites = new QListWidget();
		listFavourites.setAlternatingRowColors(true);
		listFavourites.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		listFavourites.setMaximumHeight(50);
		
		bRemoveFav.clicked.connect(this, "actionRemove()");
		
		QHBoxLayout la = new QHBoxLayout(); 
		la.addWidget(bAddFav);
		la.addWidget(bRemoveFav);
		la.setSpacing(2);
		la.setMargin(0);
		
		QVBoxLayout layB = new QVBoxLayout();
		layB.addLayout(la);
		layB.addWidget(wDocState);
		layB.setSpacing(2);
		
		QHBoxLayout flayout = new QHBoxLayout();
		flayout.addLayout(layB);
		flayout.addWidget(listFavourites);
		flayout.setSpacing(2);
		
		QVBoxLayout layoutTitle = new QVBoxLayout();
		layoutTitle.addLayout(QTutil.withLabel("<b>"+tr("Title")+":</b>", tfTitle));
		layoutTitle.addLayout(QTutil.withLabel("<b>"+tr("Content")+":</b>", tfContent));
		layoutTitle.setSpacing(2);
		
		QHBoxLayout blayout = new QHBoxLayout();
		blayout.setSpacing(2);
		blayout.addWidget(wDateRange);
		blayout.addLayout(layoutTitle);
		// Date range changes search at once. The text fields search only on Enter, so typing does
		// not send a query on each keystroke.
		wDateRange.fieldChanged.connect(this,"actionSearch()");
		
		tfTitle.returnPressed.connect(this, "actionSearch()");
		tfContent.returnPressed.connect(this, "actionSearch()");
		
		QVBoxLayout layout = new QVBoxLayout();
		layout.setSpacing(2);
		layout.addLayout(flayout);
		layout.addLayout(blayout);
		
		
		layout.setMargin(0);
		setLayout(layout);

		// Fills the Add menu once at construction. Later refreshes come from clientEvent.
		updateFavouritesMenu();
	}
	
	
	public DocumentQuery getQuery() {
		DocumentQuery totalQuery = null;
		AuthorProfile ai = client.getCurrentUserProfile();
		if (ai == null) {
			ai = new AuthorProfile();
			ai.authorID = new AuthorID("noname", "noemail@nohost.com");
		}
		
		for (FavouriteObject<?> f : favourites) {
			// Each favourite becomes a criterion built from its toString, and all are ANDed. Two
			// TagIDs mean a document must match both tags. Any other FavouriteObject type throws.
			if (f instanceof AuthorID) totalQuery = DocumentQuery.andQuery(totalQuery, new DocumentQueryAuthor(f.toString()));
			else if (f instanceof GroupID) totalQuery = DocumentQuery.andQuery(totalQuery, new DocumentQueryGroup(f.toString())); 
			else if (f instanceof TagID) totalQuery = DocumentQuery.andQuery(totalQuery, new DocumentQueryTag(f.toString())); 
			else if (f instanceof ProjectID) totalQuery = DocumentQuery.andQuery(totalQuery, new DocumentQueryProject(f.toString()));
			else if (f instanceof AttributeID) totalQuery = DocumentQuery.andQuery(totalQuery, new DocumentQueryAttribute(f.toString()));
			else throw new RuntimeException("unhandled "+f.getClass());
		}
		
		// The date range and state parts are passed to andQuery as returned, including the null
		// that "Any state" yields.
		totalQuery = DocumentQuery.andQuery(totalQuery, wDateRange.getQuery());
		totalQuery = DocumentQuery.andQuery(totalQuery, wDocState.getQuery());
		
		String title = tfTitle.text();
		// Only exactly empty text is skipped. Whitespace-only text still becomes a title
		// criterion.
		if (!title.equals("")) {
			DocumentQueryTitle q = new DocumentQueryTitle(title);
			totalQuery = DocumentQuery.andQuery(totalQuery,q);
		}
		
		String content = tfContent.text();
		if (!content.equals("")) {
			DocumentQueryTextcontent q = new DocumentQueryTextcontent(content);
			totalQuery = DocumentQuery.andQuery(totalQuery,q);
		}
		
		return totalQuery;
	}

	@SuppressWarnings("unused")
	private void actionSearch() {
		listener.searchParametersChanged(getQuery());
	}

	@Override
	public void clientEvent(ClientEvent e) {
		if (e instanceof ClientEventProfilesChanged) {
			QApplication.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateFavouritesMenu();
				}
			});
		}
	}

}
