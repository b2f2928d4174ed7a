package org.pelretra.labnote.qtclient.document;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.qtclient.MainWindow;
import org.pelretra.labnote.server.ServerMain;
import org.pelretra.labnote.qtclient.docsection.info.DocSectionInfo;

import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractButton;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.gui.StandInAnswers;

/**
 * Drives the Qt screens through the stand-in as a user would: a client with an author, its main
 * window, menus, widgets found in the window trees, and the GUI queue run while waiting.
 */
public class ScreenDriver {
	public final Client client;
	public final MainWindow main;

	public ScreenDriver(File dir) throws Exception {
		QApplication.initialize(new String[0]);
		client = TestClients.start(dir);
		TestClients.newAuthor(client, "Ann Author");
		main = new MainWindow(client);
		main.show();
	}

	/** The server in its own JVM */
	private Process server;

	/**
	 * Starts the server from a copy of the example config on a free port, and connects the main
	 * window to it as the example admin user
	 */
	public void connectToNewServer(File dir) throws Exception {
		File config = new File(dir, "config");
		config.mkdir();
		int port;
		try (ServerSocket ss = new ServerSocket(0)) {
			port = ss.getLocalPort();
		}
		Files.copy(new File("config/server/passwords.xml").toPath(), new File(config, "passwords.xml").toPath());
		String xml = new String(Files.readAllBytes(new File("config/server/serverconfig.xml").toPath()), "UTF-8");
		Files.write(new File(config, "serverconfig.xml").toPath(), xml.replace("28100", "" + port).getBytes("UTF-8"));
		server = TestClients.startJava(ServerMain.class, "-config", config.getPath(), "-data", new File(dir, "data").getPath());
		if (!TestClients.readUntil(server, "Ready").endsWith("Ready\n"))
			throw new AssertionError("the server did not start");
		new Thread(() -> {
			try {
				server.getInputStream().transferTo(System.out);
			} catch (IOException e) {
			}
		}).start();
		StandInAnswers.add("127.0.0.1:" + port);
		StandInAnswers.add("admin");
		StandInAnswers.add("changeme");
		menuBar(main, "Server", "Add server...");
		// the status bar tells when the handshake is over
		waitFor(() -> {
			for (QLabel l : findAll(main, QLabel.class))
				if (l.text().startsWith("Connected to"))
					return true;
			return false;
		});
	}

	public void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
	}

	/** Runs the GUI queue until the condition holds, asked on the GUI thread */
	public static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!onGui(c)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			QApplication.execStatic();
			Thread.sleep(20);
		}
	}

	/** Calls c as GUI work, so no other GUI work runs meanwhile */
	@SuppressWarnings("unchecked")
	public static <T> T onGui(Callable<T> c) throws Exception {
		Object[] ret = new Object[1];
		QApplication.invokeAndWait(() -> {
			try {
				ret[0] = c.call();
			} catch (Exception e) {
				ret[0] = e;
			}
		});
		if (ret[0] instanceof Exception)
			throw (Exception) ret[0];
		return (T) ret[0];
	}

	/** The answer for a progress dialog: the GUI queue runs until its background task closes it */
	public static StandInAnswers.DialogAction untilClosed() {
		return d -> {
			try {
				waitFor(() -> !d.isVisible());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
	}

	/** Triggers an action found by its menu path among a widget's actions, e.g. "Document", "Save" */
	public static void menu(QWidget w, String... path) {
		List<QAction> actions = w.actions();
		for (int i = 0; i < path.length; i++) {
			QAction found = null;
			for (QAction a : actions)
				if (a.text().equals(path[i]))
					found = a;
			if (found == null)
				throw new AssertionError("no menu entry " + path[i]);
			if (i == path.length - 1)
				found.trigger();
			else
				actions = found.menu().actions();
		}
	}

	/** Triggers a menu bar action of a main window */
	public static void menuBar(QMainWindow w, String... path) {
		menu(w.menuBar(), path);
	}

	/** The descendants of a widget of a class, depth first */
	public static <T> List<T> findAll(QObject root, Class<T> cl) {
		List<T> out = new ArrayList<T>();
		for (QObject o : root.children()) {
			if (cl.isInstance(o))
				out.add(cl.cast(o));
			out.addAll(findAll(o, cl));
		}
		return out;
	}

	public static <T> T find(QObject root, Class<T> cl) {
		List<T> l = findAll(root, cl);
		if (l.isEmpty())
			throw new AssertionError("no " + cl.getSimpleName());
		return l.get(0);
	}

	/** The last shown top-level window of a class */
	public static <T> T window(Class<T> cl) {
		T w = null;
		for (QWidget o : QApplication.topLevelWidgets())
			if (cl.isInstance(o))
				w = cl.cast(o);
		if (w == null)
			throw new AssertionError("no window " + cl.getSimpleName());
		return w;
	}

	/** The button with the text under a widget */
	public static QAbstractButton button(QObject root, String text) {
		for (QAbstractButton b : findAll(root, QAbstractButton.class))
			if (text.equals(b.text()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** Types the title of the document of a window */
	public static void setTitle(DocumentWindow w, String title) {
		List<QLineEdit> fields = findAll(find(w, DocSectionInfo.class), QLineEdit.class);
		fields.get(fields.size() - 1).setText(title);
	}

	/** Makes a document from the main window: a title and sections of the given types, saved */
	public DocumentWindow newDocument(String title, String... sectionTypes) {
		menuBar(main, "Document", "New document");
		DocumentWindow w = window(DocumentWindow.class);
		setTitle(w, title);
		for (String t : sectionTypes)
			menuBar(w, "Add", t);
		menuBar(w, "Document", "Save");
		return w;
	}

	/** Opens the document by double-click */
	public DocumentWindow open(String title) throws Exception {
		select(title);
		StandInAnswers.add(untilClosed());
		documentList().doubleClicked.emit(documentList().currentIndex());
		return window(DocumentWindow.class);
	}

	/** Opens the document, adds a text section and saves it */
	public void addText(String title) throws Exception {
		DocumentWindow w = open(title);
		menuBar(w, "Add", "Text");
		menuBar(w, "Document", "Save");
		w.close();
	}

	/** The document list of the main window */
	public QTableWidget documentList() {
		return find(main, QTableWidget.class);
	}

	/** Waits for the document list to show n documents */
	public void waitForDocuments(int n) throws Exception {
		// asked again while waiting: a refill in flight may have been read before the change
		waitFor(() -> {
			if (documentList().rowCount() == n)
				return true;
			find(main, DocumentOverviewPane.class).updateListOfDocuments();
			return false;
		});
	}

	/** Selects the row of the document with the title */
	public DocumentID select(String title) throws Exception {
		// lets a refresh of the list that is under way end first: each refresh makes new items (a
		// reindex may list no document for a moment)
		QTableWidget t = documentList();
		Callable<Object> first = () -> t.rowCount() > 0 ? t.item(0, 0) : null;
		Object before;
		long end = System.currentTimeMillis() + 20000;
		do {
			before = onGui(first);
			Thread.sleep(300);
			QApplication.execStatic();
		} while ((before == null || before != onGui(first)) && System.currentTimeMillis() < end);
		return onGui(() -> {
			for (int r = 0; r < t.rowCount(); r++)
				if (t.item(r, 8).text().equals(title)) {
					t.setCurrentCell(r, 8);
					return (DocumentID) t.item(r, 0).data(Qt.ItemDataRole.UserRole);
				}
			throw new AssertionError("no document " + title);
		});
	}
}
