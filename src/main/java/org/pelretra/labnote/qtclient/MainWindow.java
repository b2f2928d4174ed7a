/*
 * Builds the client's top-level window and wires it to the Client it is given. The constructor
 * installs an authentication callback, creates the documents, profiles and LIMS panes as tabs,
 * fills the status bar and menus, and then registers the window for client events. Menu actions
 * either go to the documents pane or run here, where they connect to bookmarked servers, edit role
 * permissions or open tool dialogs. The author combo and listAuthors are rebuilt together so their
 * indices match, and client events that update the label or author combo are queued onto the GUI
 * thread.
 */
package org.pelretra.labnote.qtclient;

import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QInputDialog;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QTabWidget;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.connection.ClientConnectionCallback;
import org.pelretra.labnote.client.connection.ClientToServerConnection;
import org.pelretra.labnote.client.connection.ServerBookmark;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.event.ClientEventDocumentsChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.giftfile.GiftFile;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthDataCrypto;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordChallenge;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordPlain;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.qtclient.dbus.LabstoryDBUS;
import org.pelretra.labnote.qtclient.docsection.script.LabstoryScriptEditor;
import org.pelretra.labnote.qtclient.document.DocumentOverviewPane;
import org.pelretra.labnote.qtclient.document.search.WidgetFavourites;
import org.pelretra.labnote.qtclient.giftfile.GiftFileWindow;
import org.pelretra.labnote.qtclient.lims.LimsOverviewPane;
import org.pelretra.labnote.qtclient.permissions.RolePermissionsDialog;
import org.pelretra.labnote.qtclient.profiles.UserProfilesPane;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;
import org.pelretra.labnote.qtclient.smallutil.QBarcodeReader;
import org.pelretra.labnote.qtclient.smallutil.QDateTimeDialog;
import org.pelretra.labnote.qtclient.smallutil.QDilutionDialog;
import org.pelretra.labnote.qtclient.smallutil.QDurationDialog;
import org.pelretra.labnote.qtclient.smallutil.QManualCountDialog;

/**
 * The main window: documents, profiles and LIMS as tabs, the current author and the connection in
 * the status bar, and menus for the document actions, the server, the settings and the tools.
 * Client events are passed on to the documents pane.
 */
public class MainWindow extends QMainWindow implements ClientEventListener {
	private final Client client;
	private final DocumentOverviewPane paneDocuments;
	private final UserProfilesPane paneProfiles;
	private final LimsOverviewPane paneLims;

	private final QComboBox comboAuthor = new QComboBox();
	/**
	 * Holds the profiles shown in comboAuthor at the same indices; updateAuthors fills both in one
	 * pass so actionChooseAuthor can map a combo index to a profile.
	 */
	private final List<AuthorProfile> listAuthors = new ArrayList<AuthorProfile>();
	/**
	 * True while updateAuthors rebuilds the combo, so that actionChooseAuthor ignores any
	 * activation during the rebuild.
	 */
	private boolean updatingAuthors = false;
	private final QLabel labelConnection = new QLabel();
	/**
	 * Submenu of the Server menu whose entries updateBookmarkMenu recreates from the client's
	 * bookmarks.
	 */
	private final QMenu menuConnect = new QMenu(tr("Connect"));
	/** Receivers of the bookmark actions, kept so they are not collected */
	private final List<Object> bookmarkActions = new LinkedList<Object>();

	public MainWindow(Client client) {
		this.client = client;
		// Installed first, before a connection can be started from the menus, so that
		// authentication requests reach this window's dialogs.
		client.clientCallback = new PasswordCallback();

		paneDocuments = new DocumentOverviewPane(client);
		paneProfiles = new UserProfilesPane(client);
		paneLims = new LimsOverviewPane(client);

		QVBoxLayout layoutDocuments = new QVBoxLayout();
		// The favourites widget sits above the documents pane in the same tab and is given that
		// pane.
		layoutDocuments.addWidget(new WidgetFavourites(client, paneDocuments));
		layoutDocuments.addWidget(paneDocuments);
		layoutDocuments.setContentsMargins(0, 0, 0, 0);
		QWidget tabDocuments = new QWidget();
		tabDocuments.setLayout(layoutDocuments);

		QTabWidget tabs = new QTabWidget();
		tabs.addTab(tabDocuments, new QIcon(QtLabstoryResource.imgNewDocument), tr("Documents"));
		tabs.addTab(paneProfiles, new QIcon(QtLabstoryResource.authorAdd), tr("Profiles"));
		tabs.addTab(paneLims, new QIcon(QtLabstoryResource.obLimsTable), tr("LIMS"));
		setCentralWidget(tabs);

		statusBar().addPermanentWidget(new QLabel(tr("Author") + ":"));
		statusBar().addPermanentWidget(comboAuthor);
		statusBar().addPermanentWidget(labelConnection);
		comboAuthor.activated.connect(this, "actionChooseAuthor(int)");

		// Menus are built after the panes exist because many actions connect to slots on
		// paneDocuments.
		buildMenus();
		updateAuthors();
		updateConnectionLabel();

		// Registered last, once the panes and labels exist, so that clientEvent never runs against
		// a half-built window.
		client.registerDocumentListListener(this);
		LabstoryDBUS.setClient(client);

		setWindowTitle(QtProgramInfo.programName);
		QtLabstoryResource.setWindowIcon(this);
	}

	/**
	 * Adds a menu entry and connects its triggered signal to the named slot on receiver, which may
	 * be this window, a pane or a bookmark object.
	 */
	private QAction addAction(QMenu menu, String text, Object receiver, String slot) {
		QAction a = menu.addAction(text);
		a.triggered.connect(receiver, slot);
		return a;
	}

	private void buildMenus() {
		QMenu mFile = menuBar().addMenu(tr("File"));
		addAction(mFile, tr("Open gift file..."), this, "actionOpenGiftFile()");
		addAction(mFile, tr("Settings..."), this, "actionSettings()");
		mFile.addSeparator();
		// close() fires closeEvent on this window.
		addAction(mFile, tr("Quit"), this, "close()");

		QMenu mDoc = menuBar().addMenu(tr("Document"));
		addAction(mDoc, tr("New document"), paneDocuments, "actionNewDocument()");
		addAction(mDoc, tr("New from template"), paneDocuments, "actionNewFromTemplate()");
		mDoc.addSeparator();
		addAction(mDoc, tr("Sign"), paneDocuments, "actionSign()");
		addAction(mDoc, tr("Commit"), paneDocuments, "actionCommit()");
		addAction(mDoc, tr("Revert changes"), paneDocuments, "actionRevertChanges()");
		addAction(mDoc, tr("Version graph"), paneDocuments, "actionVersionGraph()");
		mDoc.addSeparator();
		addAction(mDoc, tr("Delete locally"), paneDocuments, "actionDeleteDocument()");
		addAction(mDoc, tr("Delete on server"), paneDocuments, "actionDeleteRemoteDocument()");
		addAction(mDoc, tr("Permissions..."), paneDocuments, "actionDocumentPermissions()");
		addAction(mDoc, tr("Ask for signature..."), paneDocuments, "actionAskSign()");
		addAction(mDoc, tr("Ask for attention..."), paneDocuments, "actionAskAttention()");
		mDoc.addSeparator();
		addAction(mDoc, tr("Export to PDF..."), paneDocuments, "actionExportPDF()");
		addAction(mDoc, tr("Print..."), paneDocuments, "actionPrint()");
		addAction(mDoc, tr("Write to log"), paneDocuments, "actionWriteDocumentToLog()");

		QMenu mServer = menuBar().addMenu(tr("Server"));
		mServer.addMenu(menuConnect);
		addAction(mServer, tr("Add server..."), this, "actionAddServer()");
		addAction(mServer, tr("Disconnect"), this, "actionDisconnect()");
		mServer.addSeparator();
		addAction(mServer, tr("Role permissions..."), this, "actionRolePermissions()");
		addAction(mServer, tr("Local server..."), this, "actionLocalServer()");
		addAction(mServer, tr("Server sessions..."), this, "actionServerSessions()");
		// Fills menuConnect now; actionAddServer calls this again after it adds a bookmark.
		updateBookmarkMenu();

		QMenu mTools = menuBar().addMenu(tr("Tools"));
		addAction(mTools, tr("Dilution"), this, "actionDilution()");
		addAction(mTools, tr("Timer"), this, "actionDuration()");
		addAction(mTools, tr("Manual count"), this, "actionManualCount()");
		addAction(mTools, tr("Date and time"), this, "actionDateTime()");
		addAction(mTools, tr("Barcode reader"), this, "actionBarcodeReader()");
		addAction(mTools, tr("Script editor"), this, "actionScriptEditor()");
	}

	/* ------------- current author --------------- */

	/**
	 * List the local authors that have a secret key, that is those that can be the current author
	 */
	private void updateAuthors() {
		updatingAuthors = true;
		comboAuthor.clear();
		listAuthors.clear();
		for (AuthorProfile p : client.authorStorage.getAllAuthorProfiles()) {
			// A profile whose key is null is skipped before hasSecretKey is called.
			if (p.key != null && p.key.hasSecretKey()) {
				listAuthors.add(p);
				comboAuthor.addItem(p.authorID.toString());
			}
		}
		// If there is no current profile, or it is not in the list, no index is set here.
		AuthorProfile cur = client.getCurrentUserProfile();
		for (int i = 0; i < listAuthors.size(); i++)
			if (cur != null && listAuthors.get(i).authorID.equals(cur.authorID))
				comboAuthor.setCurrentIndex(i);
		updatingAuthors = false;
	}

	public void actionChooseAuthor(int index) {
		// The range check rejects any index outside listAuthors, such as a negative one.
		if (!updatingAuthors && index >= 0 && index < listAuthors.size())
			client.setCurrentUserProfile(listAuthors.get(index));
	}

	/* ------------- server --------------- */

	private void updateConnectionLabel() {
		// A null connection means disconnected; otherwise the bookmark's display name is shown.
		if (client.conn == null)
			labelConnection.setText(tr("Not connected"));
		else
			labelConnection.setText(tr("Connected to") + " " + client.conn.bookmark.servername);
	}

	/**
	 * One entry per bookmark in the connect menu
	 */
	private void updateBookmarkMenu() {
		// Both are cleared together so the old receiver objects are dropped along with their menu
		// entries.
		menuConnect.clear();
		bookmarkActions.clear();
		for (final ServerBookmark b : client.serverBookmarks) {
			// Each bookmark gets its own receiver object whose actionConnect slot captures that
			// bookmark, because the slot takes no argument saying which entry was chosen.
			Object o = new Object() {
				@SuppressWarnings("unused")
				public void actionConnect() {
					connectTo(b);
				}
			};
			// Stored in bookmarkActions so the receiver stays referenced while its menu entry
			// exists.
			bookmarkActions.add(o);
			// The entry text is name, host and port: a bookmark named lab on host srv, port 4000,
			// shows as "lab (srv:4000)".
			addAction(menuConnect, b.servername + " (" + b.host + ":" + b.port + ")", o, "actionConnect()");
		}
	}

	private void connectTo(ServerBookmark b) {
		// Any current connection is closed first, so switching servers drops the old session
		// before the new one opens.
		client.disconnect(null);
		// This text stays until a connection-changed event makes updateConnectionLabel overwrite
		// it.
		labelConnection.setText(tr("Connecting to") + " " + b.host + "...");
		client.connect(b);
	}

	/**
	 * Ask for host, port and user of a server, keep them as a bookmark and connect
	 */
	public void actionAddServer() {
		String hostport = QInputDialog.getText(this, QtProgramInfo.programName, tr("Server (host:port)"));
		// A cancelled (null) or blank entry leaves the bookmarks and the connection unchanged.
		if (hostport == null || hostport.trim().equals(""))
			return;
		ServerBookmark b = new ServerBookmark();
		// Splits on colons: "srv:4000" gives host srv and port 4000, "srv" alone leaves the
		// bookmark's port as constructed, and anything after a second colon is ignored.
		String[] parts = hostport.trim().split(":");
		b.host = parts[0];
		try {
			if (parts.length > 1)
				b.port = Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			// A non-numeric port such as "srv:abc" aborts before anything is stored.
			QTutil.printError(this, tr("Bad port number"));
			return;
		}
		b.servername = b.host;
		String user = QInputDialog.getText(this, QtProgramInfo.programName, tr("User name (empty to log in with your key)"));
		// Cancelling here also aborts, but an empty user name is kept and later selects key login
		// in PasswordCallback.
		if (user == null)
			return;
		b.user = user;
		// The bookmark is saved to the client configuration before connecting, so it is kept even
		// if the connection fails.
		client.serverBookmarks.add(b);
		client.storeClientConfig();
		updateBookmarkMenu();
		connectTo(b);
	}

	public void actionDisconnect() {
		client.disconnect(null);
	}

	/**
	 * Answers the server's request for authentication, on the thread connecting. A password is
	 * taken from the bookmark or asked for; without a user name in the bookmark the current
	 * author's key is used where the server accepts keys.
	 */
	private class PasswordCallback implements ClientConnectionCallback {
		/**
		 * Called with the methods the server offers and its challenge. Returns credentials for one
		 * method, or null when the user cancels, signing fails or no offered method is handled
		 * here.
		 */
		public AuthData fillPassword(ClientToServerConnection conn, Set<AuthMethod> methods, long challenge) {
			ServerBookmark b = conn.bookmark;
			AuthorProfile prof = client.getCurrentUserProfile();
			// Key login is tried first, and only when the server accepts CRYPTOKEY, the bookmark
			// has no user name and the current profile has a key.
			if (methods.contains(AuthMethod.CRYPTOKEY) && (b.user == null || b.user.equals("")) && prof != null && prof.key != null) {
				// This password unlocks the author's key and is passed to sign together with the
				// profile.
				String pass = askPassword(tr("Password of the key of") + " " + prof.authorID);
				if (pass == null)
					return null;
				AuthDataCrypto a = new AuthDataCrypto();
				a.challenge = challenge;
				try {
					// If sign returns false or throws, the result is null rather than a fall back
					// to password login.
					if (a.sign(prof, pass))
						return a;
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			} else if (methods.contains(AuthMethod.USERCHALLENGEPASSWORD) || methods.contains(AuthMethod.CHALLENGEPASSWORD) || methods.contains(AuthMethod.USERPLAINPASSWORD)) {
				// hasPassword chooses between the bookmark's pass and a prompt naming user and
				// host, which for user u on srv ends in "u@srv".
				String pass = b.hasPassword() ? b.pass : askPassword(tr("Password for") + " " + b.user + "@" + b.host);
				if (pass == null)
					return null;
				// The plain method is chosen only when neither challenge method is offered:
				// {USERPLAINPASSWORD} alone gives plain data, while {USERPLAINPASSWORD,
				// CHALLENGEPASSWORD} gives challenge data.
				if (!methods.contains(AuthMethod.USERCHALLENGEPASSWORD) && !methods.contains(AuthMethod.CHALLENGEPASSWORD)) {
					AuthDataUserPasswordPlain a = new AuthDataUserPasswordPlain();
					// A null user name is sent as an empty string.
					a.setUserPass(b.user == null ? "" : b.user, pass);
					return a;
				}
				// Challenge data carries the server's challenge along with the user and password.
				AuthDataUserPasswordChallenge a = new AuthDataUserPasswordChallenge();
				a.setChallenge(challenge);
				a.setUserPass(b.user == null ? "" : b.user, pass);
				return a;
			}
			// None of the offered methods is handled here.
			return null;
		}
	}

	/**
	 * Ask on the GUI thread and wait for the answer
	 * @return the password, or null if cancelled
	 */
	private String askPassword(final String label) {
		// A one-element array lets the Runnable hand back its result, since the anonymous class
		// can only capture final variables.
		final String[] ret = new String[1];
		// invokeAndWait runs the dialog on the GUI thread and blocks the connecting thread until
		// the user answers.
		QApplication.invokeAndWait(new Runnable() {
			public void run() {
				ret[0] = QInputDialog.getText(MainWindow.this, QtProgramInfo.programName, label, QLineEdit.EchoMode.Password, "");
			}
		});
		return ret[0];
	}

	public void actionRolePermissions() {
		// Stops unless QTutil.checkConnected reports a connection.
		if (!QTutil.checkConnected(client, this))
			return;
		try {
			Map<RoleID, RolePermission> perm = client.conn.getRolePermissions();
			// The dialog returns the edited permissions, or null, in which case nothing is sent.
			Map<RoleID, RolePermission> newPerm = RolePermissionsDialog.run(client, perm);
			// Both the old and the new maps are passed to setPermissionsForRole.
			if (newPerm != null)
				client.conn.setPermissionsForRole(client, perm, newPerm);
		} catch (IOException e) {
			QTutil.printError(this, tr("Error with role permissions"), e);
		}
	}

	public void actionLocalServer() {
		LocalServerSettingsPane w = new LocalServerSettingsPane(client);
		w.show();
	}

	public void actionServerSessions() {
		ServerSessionsWindow w = new ServerSessionsWindow(client);
		w.show();
	}

	/* ------------- other windows --------------- */

	public void actionSettings() {
		ClientSettingsWindow w = new ClientSettingsWindow(client);
		w.show();
	}

	public void actionOpenGiftFile() {
		File f = QTutil.openFileDialog(this, tr("Open gift file"),
				QTutil.buildFileDialogSupportedFormatsFilter(tr("Gift files"), Arrays.asList(GiftFile.extension)));
		if (f != null) {
			try {
				GiftFile gf = new GiftFile();
				// The current profile is passed to readFile and may be null when no author is
				// chosen.
				gf.readFile(f, client.getCurrentUserProfile());
				new GiftFileWindow(client, gf).show();
			} catch (IOException e) {
				QTutil.printError(this, tr("Error reading gift file"), e);
			}
		}
	}

	public void actionDilution() {
		QDilutionDialog.runDialog();
	}

	public void actionDuration() {
		QDurationDialog.runDialog();
	}

	public void actionManualCount() {
		QManualCountDialog.runDialog();
	}

	public void actionDateTime() {
		QDateTimeDialog.runCalendar();
	}

	public void actionBarcodeReader() {
		QBarcodeReader.runDialog();
	}

	public void actionScriptEditor() {
		new LabstoryScriptEditor();
	}

	/* ------------- events --------------- */

	/**
	 * Passes connection, document list and author changes on to the documents pane
	 */
	public void clientEvent(final ClientEvent event) {
		// Only the label update is queued with invokeLater; the pane call runs on whatever thread
		// delivered the event.
		if (event instanceof ClientEventConnectionChanged) {
			paneDocuments.eventConnectionChanged(((ClientEventConnectionChanged) event).getException());
			QApplication.invokeLater(new Runnable() {
				public void run() {
					updateConnectionLabel();
				}
			});
		} else if (event instanceof ClientEventDocumentsChanged) {
			// Called directly, on the thread that delivered the event.
			paneDocuments.updateListOfDocuments();
		} else if (event instanceof ClientEventProfilesChanged) {
			// The combo is rebuilt first and the pane is told afterwards, both on the GUI thread.
			QApplication.invokeLater(new Runnable() {
				public void run() {
					updateAuthors();
					paneDocuments.authorChanged();
				}
			});
		}
	}

	/**
	 * Closing the main window ends the program
	 */
	@Override
	public void closeEvent(QCloseEvent e) {
		// Unregistering first stops events from reaching this window while the application shuts
		// down.
		client.unregisterDocumentListListener(this);
		QApplication.quit();
	}
}
