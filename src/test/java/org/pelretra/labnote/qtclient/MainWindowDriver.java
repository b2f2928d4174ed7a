package org.pelretra.labnote.qtclient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;

import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QAbstractButton;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.gui.StandInAnswers;

/**
 * Starts a client and its main window as ClientMain does, and clicks through the stand-in as a
 * user would: menu entries and buttons are found by their text.
 */
public class MainWindowDriver {
	public final Client client;
	public final MainWindow main;

	public MainWindowDriver(File dir, String author) throws Exception {
		QApplication.initialize(QtProgramInfo.programName, new String[0]);
		StandInAnswers.clear();
		client = TestClients.start(dir);
		if (author != null)
			TestClients.newAuthor(client, author);
		main = new MainWindow(client);
		main.show();
	}

	/** Triggers the menu entry reached by the given texts, e.g. "Document", "New document" */
	public static void menu(QWidget w, String... path) {
		List<QAction> actions = w.actions();
		if (w instanceof QMainWindow)
			actions = ((QMainWindow) w).menuBar().actions();
		else if (w instanceof QPushButton)
			actions = ((QPushButton) w).menu().actions();
		QAction a = null;
		for (String p : path) {
			a = null;
			for (QAction x : actions)
				if (x.text().equals(p))
					a = x;
			if (a == null)
				throw new AssertionError("No menu entry " + p);
			if (a.menu() != null)
				actions = a.menu().actions();
		}
		a.trigger();
	}

	/** All widgets below o (o included) of the given class */
	@SuppressWarnings("unchecked")
	public static <T> List<T> find(QObject o, Class<T> cl) {
		List<T> ret = new ArrayList<T>();
		if (cl.isInstance(o))
			ret.add((T) o);
		for (QObject c : o.children())
			ret.addAll(find(c, cl));
		return ret;
	}

	public static <T> T findOne(QObject o, Class<T> cl) {
		List<T> l = find(o, cl);
		if (l.isEmpty())
			throw new AssertionError("No " + cl.getSimpleName() + " in " + o);
		return l.get(0);
	}

	/** Clicks the button below o with the given text or tooltip */
	public static void click(QObject o, String text) {
		for (QAbstractButton b : find(o, QAbstractButton.class))
			if (text.equals(b.text()) || text.equals(b.toolTip())) {
				b.click();
				return;
			}
		throw new AssertionError("No button " + text);
	}

	/** The last shown top-level window of the given class */
	public static <T> T window(Class<T> cl) {
		T ret = null;
		for (QWidget w : QApplication.topLevelWidgets())
			if (cl.isInstance(w))
				ret = cl.cast(w);
		if (ret == null)
			throw new AssertionError("No window " + cl.getSimpleName());
		return ret;
	}

	/** Selects the row of a table whose first cell has the given text */
	public static void selectRow(QTableWidget t, String text) {
		for (int r = 0; r < t.rowCount(); r++)
			if (t.item(r, 0).text().equals(text)) {
				t.setCurrentIndex(t.model().index(r, 0));
				return;
			}
		throw new AssertionError("No row " + text);
	}

	/** Adds a server on loopback in the Server menu, logs in with user and password and waits */
	public void connect(int port, String user, String pass) throws InterruptedException {
		final Semaphore done = new Semaphore(0);
		ClientEventListener l = new ClientEventListener() {
			public void clientEvent(ClientEvent ev) {
				if (ev instanceof ClientEventConnectionChanged)
					done.release();
			}
		};
		client.registerDocumentListListener(l);
		StandInAnswers.add("127.0.0.1:" + port);
		StandInAnswers.add(user);
		StandInAnswers.add(pass);
		menu(main, "Server", "Add server...");
		done.tryAcquire(60, TimeUnit.SECONDS);
		client.unregisterDocumentListListener(l);
		if (!client.connectionReady())
			throw new AssertionError("Not connected");
		QApplication.execStatic();
	}

	/** Opens a new document of the current author and adds a section of the named type */
	public <T extends DocSection> T newSection(String type, Class<T> cl) {
		menu(main, "Document", "New document");
		DocumentWindow w = window(DocumentWindow.class);
		menu(w, "Add", type);
		List<T> l = find(w, cl);
		return l.get(l.size() - 1);
	}
}
