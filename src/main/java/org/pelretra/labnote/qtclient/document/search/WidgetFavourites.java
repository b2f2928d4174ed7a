/*
 * Shows the current user's saved DocumentQueryBookmark favourites as a row of small button pairs
 * and stores the current query as a new named favourite. Each FavouriteWidget either runs its
 * bookmark's query through the listener or removes the bookmark from the profile and saves it.
 * layoutFavourites rebuilds the whole row once at construction and then again after each
 * ClientEventProfilesChanged. Storing and removing never call layoutFavourites themselves, so the
 * row changes only once such an event arrives. The client listener is registered in the
 * constructor and unregistered on close and on disposal.
 */
package org.pelretra.labnote.qtclient.document.search;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QInputDialog;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.ArrayList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryBookmark;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class WidgetFavourites extends QFrame implements ClientEventListener {
	private final QIcon iconRemove = new QIcon(QtLabstoryResource.remove);
	private final Client client;
	private final SearchParametersListener listener;
	private QPushButton bStore = new QPushButton(new QIcon(
			QtLabstoryResource.save), tr("Store current search"));
	private DocumentQuery lastQuery = null;
	/**
	 * Holds the widgets now in the row; it is emptied and refilled on each rebuild.
	 */
	private ArrayList<FavouriteWidget> favouriteWidgets = new ArrayList<FavouriteWidget>();
	/**
	 * This is the horizontal row that holds the favourite widgets.
	 */
	private QHBoxLayout layoutFavourites = new QHBoxLayout();

	/**
	 * Shows one bookmark as a borderless name button that runs its query, next to a remove button.
	 */
	private class FavouriteWidget extends QWidget {
		private DocumentQueryBookmark sq;

		public void actionSearch() {
			// Hands the stored query to the listener unchanged; the listener carries out the
			// search.
			lastQuery = sq.query;
			listener.searchParametersChanged(lastQuery);
		}

		public void actionRemove() {
			AuthorProfile prof = client.getCurrentUserProfile();
			// Without a current user profile the click does nothing.
			if (prof != null) {
				prof.removeFavourite(sq);
				client.storeClientConfig();
			}
		}

		public FavouriteWidget(DocumentQueryBookmark sq) {
			this.sq = sq;
			QPushButton bSearch = new QPushButton(sq.name);
			QPushButton bRemove = new QPushButton(iconRemove, "");
			bSearch.setToolTip(sq.query.prettyPrint());
			bRemove.setToolTip(tr("Remove favourite"));
			bSearch.setSizePolicy(
					com.trolltech.qt.gui.QSizePolicy.Policy.Minimum,
					com.trolltech.qt.gui.QSizePolicy.Policy.Minimum);
			bRemove.setSizePolicy(
					com.trolltech.qt.gui.QSizePolicy.Policy.Minimum,
					com.trolltech.qt.gui.QSizePolicy.Policy.Minimum);
			bSearch.clicked.connect(this, "actionSearch()");
			bRemove.clicked.connect(this, "actionRemove()");
			QHBoxLayout layout = new QHBoxLayout();
			layout.addWidget(bSearch);
			layout.addWidget(bRemove);
			setLayout(layout);
			layout.setMargin(2);
			layout.setSpacing(0);
			bSearch.setObjectName("favouritesearchbutton");
			bRemove.setObjectName("removefavouritebutton");
			// These selectors match the object names set just above, so renaming either button
			// drops its styling.
			setStyleSheet("QPushButton#favouritesearchbutton {"
					+ "   border: 0px;" + "   color: blue;"
					+ "  font: 10pt;" + "  padding: 0px" + " }"
					+ "QPushButton#removefavouritebutton {"
					+ "   border: 0px;" + "   padding: 0px" + " }");
		}
	}

	public WidgetFavourites(final Client client,
			SearchParametersListener listener) {
		this.client = client;
		this.listener = listener;

		// Layout for favourites
		QHBoxLayout lhorStoreFavourites = new QHBoxLayout();
		// The stretch before the button pushes it to the right edge.
		lhorStoreFavourites.addStretch();
		lhorStoreFavourites.addWidget(bStore);
		QHBoxLayout lhorFavourites = new QHBoxLayout();
		lhorFavourites.addLayout(layoutFavourites);
		lhorFavourites.addStretch();

		// This still refers to the field. The local layoutFavourites declared on the next line
		// hides the field only from that point on in this constructor.
		layoutFavourites.setSpacing(10);
		QVBoxLayout layoutFavourites = new QVBoxLayout();
		layoutFavourites.addLayout(lhorFavourites);
		layoutFavourites.addStretch();
		layoutFavourites.addLayout(lhorStoreFavourites);
		layoutFavourites.setSpacing(2);
		layoutFavourites.setMargin(0);
		QGroupBox groupFavourites = new QGroupBox();
		groupFavourites.setTitle("Favourites");
		groupFavourites.setLayout(layoutFavourites);

		// Layout
		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(groupFavourites);
		setLayout(layout);

		bStore.clicked.connect(this, "actionStoreFavourite()");

		// Fills the row once now; later rebuilds come only from clientEvent.
		layoutFavourites();

		client.registerDocumentListListener(this);
	}

	/**
	 * Rebuilds the row from scratch. Old widgets are hidden, taken out of the layout and scheduled
	 * for disposal, then one widget is made for each bookmark favourite of the current profile.
	 * With no current profile the row stays empty.
	 */
	private void layoutFavourites() {
		for (FavouriteWidget l : favouriteWidgets) {
			l.setVisible(false);
			layoutFavourites.removeWidget(l);
			l.disposeLater();
		}
		favouriteWidgets.clear();

		AuthorProfile prof = client.getCurrentUserProfile();
		if (prof != null) {
			for (DocumentQueryBookmark sq : prof
					.getFavourites(DocumentQueryBookmark.class)) {
				FavouriteWidget l = new FavouriteWidget(sq);
				favouriteWidgets.add(l);
				layoutFavourites.addWidget(l);
			}
		}

	}

	/**
	 * With no current filter an error is shown. A cancelled or empty name stores nothing. An
	 * IOException from storing is printed and reported to the user, and the favourite stays in the
	 * in-memory profile.
	 */
	public void actionStoreFavourite() {
		DocumentQuery q = listener.getCurrentQuery();
		if (q == null)
			QMessageBox.critical(this, QtProgramInfo.programName,
					tr("No filter has been set"));
		else {
			AuthorProfile prof = client.getCurrentUserProfile();
			if (QTutil.checkAuthorSelected(client, this)) {
				String text = QInputDialog.getText(this,
						QtProgramInfo.programName, tr("Name of favourite:"));
				if (text != null && !text.equals(""))
					try {
						prof.addFavourite(new DocumentQueryBookmark(text, q));
						// New favourites are saved with storeProfile, while actionRemove saves
						// with storeClientConfig.
						client.storeProfile(prof);
					} catch (IOException e) {
						e.printStackTrace();
						QMessageBox.critical(this, QtProgramInfo.programName,
								tr("Could not store favourite"));
					}
			}
		}
	}

	@Override
	protected void closeEvent(QCloseEvent event) {
		super.closeEvent(event);
		// A widget that is closed and later disposed unregisters twice, once here and once in
		// disposed.
		client.unregisterDocumentListListener(this);
	}

	@Override
	protected void disposed() {
		// Also stops profile events when the widget is deleted together with its parent.
		client.unregisterDocumentListListener(this);
		super.disposed();
	}

	@Override
	public void clientEvent(ClientEvent event) {
		if (event instanceof ClientEventProfilesChanged) {
			// The rebuild is posted to the Qt event loop instead of running inside the client
			// callback, so the widgets are changed from the event loop.
			QApplication.invokeLater(new Runnable() {
				@Override
				public void run() {
					layoutFavourites();
				}
			});
		}
	}
}
