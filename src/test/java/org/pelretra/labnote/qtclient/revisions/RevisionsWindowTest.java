/*
 * Builds a document with two heads that both change the same text and opens its version graph. It
 * picks both heads by clicking their boxes, answers the merge dialog through a queued action and
 * commits the merge. The check is that a single head remains and that it derives from two
 * revisions.
 */
package org.pelretra.labnote.qtclient.revisions;

import static org.junit.Assert.assertEquals;
import static org.pelretra.labnote.qtclient.document.ScreenDriver.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraphNode;
import org.pelretra.labnote.qtclient.document.ScreenDriver;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QLayout;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.StandInAnswers;

/**
 * The revisions window shows a document whose two heads changed the same text; the merge
 * dialog merges them and the merge is committed as their common descendant.
 */
public class RevisionsWindowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Replaces the text of the document's first object with one string, stores it, commits locally
	 * and returns the revision now checked out. Each call therefore adds a child of whatever
	 * revision is current.
	 */
	private static BlobID commitText(ScreenDriver s, DocumentID id, String text) throws Exception {
		LabstoryDocument doc = s.client.getDocument(id);
		DocumentObjectText t = (DocumentObjectText) doc.getObjectByIndex(0);
		t.text.clear();
		t.text.add(new TextElementString(text));
		s.client.storeDocumentLocally(doc);
		s.client.commitChangesLocally(id);
		return s.client.storage.getRevisionStatus(id).getRevision();
	}

	/** Clicks the box of a revision in the graph */
	private static void click(RevisionTreeView view, BlobID rev) {
		// Scene coordinates are turned into viewport coordinates by subtracting the scene point at
		// the view's top-left. For example, a node at (120, 40) with origin (20, 0) is clicked at
		// (100, 50), 10 below the node's y.
		RevisionGraphNode n = view.getGraph().getNode(rev);
		QPointF origin = view.mapToScene(0, 0);
		QPoint p = new QPoint((int) (n.x - origin.x()), (int) (n.y + 10 - origin.y()));
		view.mousePressEvent(new QMouseEvent(QEvent.Type.MouseButtonPress, p, Qt.MouseButton.LeftButton, new Qt.KeyboardModifiers(0)));
	}

	@Test
	public void twoHeadsAreMerged() throws Exception {
		ScreenDriver s = new ScreenDriver(tmp.newFolder());
		s.newDocument("Protocol", "Text").close();
		s.waitForDocuments(1);
		DocumentID id = s.select("Protocol");
		BlobID root = commitText(s, id, "Incubate at 37 C");
		// Revision a is a child of root; checking root out again makes b a second child, giving
		// three nodes and two heads.
		BlobID a = commitText(s, id, "Incubate at 30 C");
		s.client.checkoutRevision(id, root);
		BlobID b = commitText(s, id, "Incubate at 25 C");

		s.select("Protocol");
		menuBar(s.main, "Document", "Version graph");
		WindowRevisionsEditor w = window(WindowRevisionsEditor.class);
		RevisionTreeView view = find(w, RevisionTreeView.class);
		assertEquals(3, view.getGraph().nodes().size());
		assertEquals(2, view.getGraph().getHeads().size());

		// Both heads are selected in turn, so Merge has two revisions to combine.
		click(view, a);
		click(view, b);
		StandInAnswers.add((StandInAnswers.DialogAction) d -> {
			// the swap button is laid out with OK and Cancel
			QLayout buttons = d.layout().itemAt(1).layout();
			assertEquals(button(d, "Swap document order"), buttons.itemAt(1).widget());
			button(d, "OK").click();
		});
		button(w, "Merge").click();
		// A queue size of 0 shows the merge dialog opened and used up the queued action.
		assertEquals("the merge dialog was answered", 0, StandInAnswers.size());
		button(w, "Commit").click();
		assertEquals(1, view.getGraph().getHeads().size());
		BlobID merged = view.getGraph().getHeads().iterator().next();
		// The merge revision derives from both heads a and b.
		assertEquals(2, view.getGraph().getNode(merged).rev.getDerives().size());
	}
}
