/*
 * Builds a document holding one section of each creatable type through the Add menu of a new
 * document window. It then moves, copies, pastes and removes sections, checking the document's
 * object order by class name after each step. Finally it saves and compares each object's
 * DocumentIO form with the stored copy. The two helpers find a section by its window index and
 * render a document's objects as strings.
 */
package org.pelretra.labnote.qtclient.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.pelretra.labnote.qtclient.document.ScreenDriver.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.document.DocumentIO;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.docsection.DocSectionType;

import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.StandInAnswers;

/**
 * A new document gets one section of every creatable type, which are moved, copied, pasted
 * and removed; the saved document reads back the same.
 */
public class DocumentWindowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Matches by the window's own index rather than tree order; an AssertionError is thrown if no
	 * section has that index.
	 */
	private static DocSection section(DocumentWindow w, int index) {
		for (DocSection s : findAll(w, DocSection.class))
			if (w.getIndexOfSection(s) == index)
				return s;
		throw new AssertionError("no section " + index);
	}

	/**
	 * One string per object in document order, so two documents compare equal only with the same
	 * objects in the same order.
	 */
	private static List<String> content(LabstoryDocument doc) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < doc.getObjectCount(); i++)
			l.add(DocumentIO.tfForObject(doc.getObjectByIndex(i)).toString());
		return l;
	}

	@Test
	public void sectionsOfEveryTypeAreEditedAndSaved() throws Exception {
		ScreenDriver s = new ScreenDriver(tmp.newFolder());
		menuBar(s.main, "Document", "New document");
		DocumentWindow w = window(DocumentWindow.class);
		setTitle(w, "Every section");

		List<String> types = new ArrayList<String>();
		// The class names are kept in menu order, which is the object order the checks below
		// expect.
		for (DocSectionType t : DocSectionRegistry.getCreatableTypes()) {
			menuBar(w, "Add", t.name);
			types.add(t.clob.getSimpleName());
		}
		// each entry of the Add menu describes its type in the status bar
		for (QAction a : w.menuBar().actions().get(1).menu().actions())
			assertTrue(a.text(), !a.statusTip().isEmpty() || a.text().startsWith("Paste"));
		LabstoryDocument doc = w.getDocument();
		assertEquals(types.size(), doc.getObjectCount());
		assertEquals(types.get(0), doc.getObjectByIndex(0).getClass().getSimpleName());

		// the second section up, then copied and pasted above the last one; the first removed
		menu(section(w, 1).getMenu(), "Move section up");
		assertEquals(types.get(1), doc.getObjectByIndex(0).getClass().getSimpleName());
		menu(section(w, 0).getMenu(), "Copy section");
		// The copy of t1 goes above the last section, so it sits at index size-1 and the list
		// grows to size+1.
		menu(section(w, types.size() - 1).getMenu(), "Paste section above");
		assertEquals(types.get(1), doc.getObjectByIndex(types.size() - 1).getClass().getSimpleName());
		// Yes confirms the removal. Dropping index 0 (t1) leaves t0 first and the count back at
		// size.
		StandInAnswers.add(QMessageBox.StandardButton.Yes);
		menu(section(w, 0).getMenu(), "Remove section");
		assertEquals(types.size(), doc.getObjectCount());
		assertEquals(types.get(0), doc.getObjectByIndex(0).getClass().getSimpleName());

		menuBar(w, "Document", "Save");
		// Read again from the client, so the comparison covers what was stored, not the window's
		// objects.
		LabstoryDocument back = s.client.getDocument(doc.info.documentID);
		assertEquals("Every section", back.info.title);
		assertEquals(content(doc), content(back));
	}
}
