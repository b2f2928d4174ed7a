package org.pelretra.labnote.qtclient.lims;

import static org.junit.Assert.assertTrue;

import java.io.*;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.document.*;
import org.pelretra.labnote.client.lims.objects.*;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;

import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.*;

/**
 * Drives the LIMS screens through the Qt stand-in: a client with an author, fields of the
 * screens, buttons and menu entries by text, waiting for the worker threads, and what was printed.
 */
@SuppressWarnings("unchecked")
public class LimsQt {
	/** Everything printed to System.out since start, where QTutil.printError reports errors */
	public static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public static Client start(File dir) throws Exception {
		final PrintStream sys = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				sys.write(b);
				synchronized (out) {
					out.write(b);
				}
			}
		}, true));
		QApplication.initialize(new String[0]);
		Client client = TestClients.start(dir);
		TestClients.newAuthor(client, "Ada Lab");
		return client;
	}

	public static String out() {
		synchronized (out) {
			return out.toString();
		}
	}

	/** A field of an object, private ones too */
	public static <T> T get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		throw new AssertionError("no field " + name);
	}

	/** The first widget of the class below root, depth first; with text, the button showing it */
	public static <T extends QObject> T find(QObject root, Class<T> cl, String text) {
		for (QObject o : root.children()) {
			if (cl.isInstance(o) && (text == null || ((QAbstractButton) o).text().equals(text)) && (!(o instanceof QWidget) || ((QWidget) o).isVisible()))
				return (T) o;
			T t = find(o, cl, text);
			if (t != null)
				return t;
		}
		return null;
	}

	/** Triggers the menu entry whose text ends with the given text */
	public static void trigger(QMenu menu, String textEnd) {
		for (QAction a : menu.actions())
			if (a.text().endsWith(textEnd)) {
				a.trigger();
				return;
			}
		throw new AssertionError("no menu entry " + textEnd);
	}

	/** The last shown top-level window of the class */
	public static <T extends QWidget> T window(Class<T> cl) {
		List<QWidget> l = QApplication.topLevelWidgets();
		for (int i = l.size() - 1; i >= 0; i--)
			if (cl.isInstance(l.get(i)))
				return (T) l.get(i);
		return null;
	}

	/** Runs the GUI queue until the condition holds (the worker threads post their results there) */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			QApplication.execStatic();
			if (cond.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** A declaration made in code, added to the document unless null */
	public static DocumentObjectLimsTableDeclaration decl(LabstoryDocument doc, String name, Object... idsAndTypes) {
		DocumentObjectLimsTableDeclaration d = new DocumentObjectLimsTableDeclaration();
		d.name = name;
		for (int i = 0; i < idsAndTypes.length; i += 2) {
			LimsAttributeDeclaration a = new LimsAttributeDeclaration();
			a.longName = (String) idsAndTypes[i];
			a.type = (LimsAttributeType) idsAndTypes[i + 1];
			a.allowNull = true;
			d.putAttribute(new LimsAttributeID(a.longName), a);
		}
		if (doc != null)
			doc.addObject(d);
		return d;
	}

	/** A record of the table, with values given as id, text pairs */
	public static LimsTableRecord record(LimsTableReference ref, DocumentObjectLimsTableDeclaration d, String... values) {
		LimsTableRecord r = LimsTableRecord.createRecord(ref, d, null);
		for (int i = 0; i < values.length; i += 2) {
			LimsAttributeID id = new LimsAttributeID(values[i]);
			r.valueTable.put(id, d.getAttribute(id).type.instanceFromString(values[i + 1]));
		}
		return r;
	}

	public static LimsTableReference ref(LabstoryDocument doc, String table) {
		return new LimsTableReference(new DocumentObjectID(doc.info.documentID, table));
	}

	/** Stores and commits a document locally */
	public static void commit(Client client, LabstoryDocument doc) throws Exception {
		client.storeDocumentLocally(doc);
		assertTrue(client.commitChangesLocally(doc.info.documentID));
	}

	/** A document window with a title and one section of the object */
	public static DocumentWindow window(Client client, String title, DocumentObject dob) throws Exception {
		LabstoryDocument doc = new LabstoryDocument(client.getCurrentUserProfile().createNewDocumentInfo());
		doc.info.title = title;
		DocumentWindow w = new DocumentWindow(client, doc);
		w.addSectionLast(dob);
		return w;
	}

	public static DocSection section(DocumentWindow w, int i) {
		return ((List<DocSection>) get(w, "sections")).get(i);
	}

	/** Saves the window's document and commits it */
	public static void save(Client client, DocumentWindow w) throws Exception {
		w.actionSave();
		commit(client, w.getDocument());
	}

	public static void select(QComboBox cb, String text) {
		for (int i = 0; i < cb.count(); i++)
			if (cb.itemText(i).equals(text))
				cb.setCurrentIndex(i);
	}

	/** Answers the next dialog by running the action, then clicking its button (OK, Finish) */
	public static void answer(String ok, StandInAnswers.DialogAction action) {
		StandInAnswers.add((StandInAnswers.DialogAction) d -> {
			action.run(d);
			find(d, QPushButton.class, ok).click();
		});
	}
}
