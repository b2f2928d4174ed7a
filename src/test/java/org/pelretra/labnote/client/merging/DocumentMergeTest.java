/*
 * Checks three-way merging of documents on a local test client. Two revisions are made from a
 * common root by committing one, checking the root out again and committing the other.
 * DocumentMerging3way.merge then combines them with the root. Other tests cover a conflict that
 * must be reported, plot objects made by a script, tables grown on both sides, and
 * ListMergerUtility's list merge, driven one character per element. Each merge call takes the two
 * sides first and the common root last, and writes its outcome into a MergeReport.
 */
package org.pelretra.labnote.client.merging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImElemPointset;
import org.pelretra.labnote.client.docobject.image.ImElemPolygon;
import org.pelretra.labnote.client.docobject.script.LabstoryRFeedback;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnotePostload.LabstoryR;

/**
 * Two diverging revisions of a document with a text and a table merge three-way, as the merge
 * dialog does it
 */
public class DocumentMergeTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static Client client;
	private static AuthorProfile author;

	@BeforeClass
	public static void start() throws Exception {
		client = TestClients.start(tmp.getRoot());
		author = TestClients.newAuthor(client, "Ada Lab");
	}

	@AfterClass
	public static void stop() throws Exception {
		client.shutdown();
	}

	/**
	 * Every document in these tests holds its text object at index 0.
	 */
	private static DocumentObjectText textOf(LabstoryDocument doc) {
		return (DocumentObjectText) doc.getObjectByIndex(0);
	}

	private static String text(LabstoryDocument doc) {
		StringBuilder sb = new StringBuilder();
		textOf(doc).getSearchFullText(sb);
		return sb.toString();
	}

	/**
	 * Replaces the whole text with a single string element.
	 */
	private static void setText(LabstoryDocument doc, String s) {
		textOf(doc).text.clear();
		textOf(doc).text.add(new TextElementString(s));
	}

	/**
	 * Returns the revision of the stored copy, used later to check out a revision or to fetch it
	 * for merging.
	 */
	private static BlobID commit(LabstoryDocument doc) throws Exception {
		client.storeDocumentLocally(doc);
		assertTrue(client.commitChangesLocally(doc.info.documentID));
		return client.getDocument(doc.info.documentID).info.revstatus.getRevision();
	}

	@Test
	public void divergingRevisionsMerge() throws Exception {
		LabstoryDocument doc = new LabstoryDocument(author.createNewDocumentInfo());
		DocumentID id = doc.info.documentID;
		doc.addObject(new DocumentObjectText());
		setText(doc, "the sample was kept at four degrees");
		DocumentObjectTable table = new DocumentObjectTable();
		table.allocateTable(2, 2);
		doc.addObject(table);
		// root is the common ancestor of both sides.
		BlobID root = commit(doc);

		LabstoryDocument a = client.getDocument(id);
		setText(a, "Today the sample was kept at four degrees overnight");
		BlobID ra = commit(a);

		// Checking out the root makes b derive from it rather than from a, so the two revisions
		// diverge.
		client.checkoutRevision(id, root);
		LabstoryDocument b = client.getDocument(id);
		// b changes one word in the middle and one table cell, away from a's edits at the ends of
		// the text.
		setText(b, "the sample was kept at 4 degrees");
		((DocumentObjectTable) b.getObjectByIndex(1)).setData(1, 1, new LimsAttributeValueText("42"));
		BlobID rb = commit(b);

		MergeReport report = new MergeReport();
		LabstoryDocument merged = DocumentMerging3way.merge(report, client.storage.getDocument(id, ra),
				client.storage.getDocument(id, rb), client.storage.getDocument(id, root));
		assertTrue(report.getLog().toString(), report.mergeOK());
		// Both sides' edits land in one text: a's added words and b's 4.
		assertEquals("Today the sample was kept at 4 degrees overnight", text(merged));
		assertEquals(new LimsAttributeValueText("42"), ((DocumentObjectTable) merged.getObjectByIndex(1)).getData(1, 1));
		BlobID rm = commit(merged);
		// The merged revision derives from both ra and rb.
		assertEquals(2, client.storage.getRevision(id, rm).getDerives().size());
	}

	@Test
	public void plotsMadeAtOnceByAScriptKeepTheirContent() throws Exception {
		final LabstoryDocument doc = new LabstoryDocument(author.createNewDocumentInfo());
		doc.addObject(new DocumentObjectText());
		setText(doc, "plots of the data");
		LabstoryR lr = new LabstoryR();
		lr.init(new LabstoryRFeedback() {
			public void added(DocumentObject ob) {
				doc.addObject(ob);
			}

			public LabstoryDocument getDocument() {
				return doc;
			}
		});
		// Makes two plots, points in p and a histogram in h; the test expects them at indices 1
		// and 2.
		lr.exec("p <- labstory.lplot.new()\nh <- labstory.lplot.new()\nlabstory.lplot.points(p, 1, 2)\nlabstory.lplot.hist(h, c(1,2,2), 2)\n");
		BlobID root = commit(doc);
		LabstoryDocument a = client.getDocument(doc.info.documentID);
		setText(a, "two plots of the data");
		BlobID ra = commit(a);
		client.checkoutRevision(doc.info.documentID, root);
		LabstoryDocument b = client.getDocument(doc.info.documentID);
		setText(b, "plots of all the data");
		BlobID rb = commit(b);

		MergeReport report = new MergeReport();
		LabstoryDocument merged = DocumentMerging3way.merge(report, client.storage.getDocument(doc.info.documentID, ra),
				client.storage.getDocument(doc.info.documentID, rb), client.storage.getDocument(doc.info.documentID, root));
		assertTrue(report.getLog().toString(), report.mergeOK());
		// Neither side touched the plots, and the merge keeps the points as a point set and the
		// histogram as polygons.
		assertTrue(((DocumentObjectImage) merged.getObjectByIndex(1)).objects.get(0) instanceof ImElemPointset);
		assertTrue(((DocumentObjectImage) merged.getObjectByIndex(2)).objects.get(0) instanceof ImElemPolygon);
	}

	@Test
	public void realConflictIsReported() throws Exception {
		LabstoryDocument root = new LabstoryDocument(author.createNewDocumentInfo());
		root.addObject(new DocumentObjectText());
		setText(root, "kept at four degrees");
		// Both sides replace the same word of the root differently, which the merge cannot
		// combine.
		LabstoryDocument a = copy(root, "kept at five degrees");
		LabstoryDocument b = copy(root, "kept at six degrees");
		MergeReport report = new MergeReport();
		DocumentMerging3way.merge(report, a, b, root);
		assertFalse(report.mergeOK());
		assertFalse(report.getLog().isEmpty());
	}

	/**
	 * Builds a side with the root's info and a new text object sharing the root text's
	 * objectMergeID; none of these documents is stored.
	 */
	private static LabstoryDocument copy(LabstoryDocument root, String s) {
		LabstoryDocument d = new LabstoryDocument(root.info);
		DocumentObjectText t = new DocumentObjectText();
		t.objectMergeID = textOf(root).objectMergeID;
		d.addObject(t);
		setText(d, s);
		return d;
	}

	private static DocumentObjectTable table(int rows, int cols) {
		DocumentObjectTable t = new DocumentObjectTable();
		t.allocateTable(rows, cols);
		return t;
	}

	/**
	 * One side adds a row and the other a column, or both add a row: the merged table has every
	 * cell and name
	 */
	@Test
	public void tablesGrownOnBothSidesMerge() throws Exception {
		DocumentObjectTable root = table(2, 2);
		// Root 2x2, a adds a row and b a column; cell (2, 2), new on both axes, holds an empty
		// text value.
		DocumentObjectTable merged = (DocumentObjectTable) root.getMerger().mergeCast(new MergeReport(), table(3, 2), table(2, 3), root);
		assertEquals(new LimsAttributeValueText(""), merged.getData(2, 2));
		// Both sides add a third row, and the merged third row is named 3.
		merged = (DocumentObjectTable) root.getMerger().mergeCast(new MergeReport(), table(3, 2), table(3, 2), root);
		assertEquals("3", merged.getRowName(2));
	}

	/**
	 * split("") gives one element per character, so "abcd" becomes a, b, c, d; an empty string
	 * would give one empty element, not an empty list.
	 */
	private static List<String> merge(String a, String b, String root) throws MergeException {
		return ListMergerUtility.mergeLists3way(new MergeReport(), Arrays.asList(a.split("")), Arrays.asList(b.split("")),
				Arrays.asList(root.split("")));
	}

	@Test
	public void listMergePlacesEditsAtTheRootPosition() throws Exception {
		// an insertion after a deletion goes where it was in the root
		assertEquals(Arrays.asList("b", "c", "X", "d"), merge("bcXd", "abcd", "abcd"));
		// an append at the end
		assertEquals(Arrays.asList("x", "a", "b", "c", "y"), merge("xabc", "abcy", "abc"));
		// a replacement whose root position lies beyond its end in the other list
		assertEquals(Arrays.asList("r", "Z"), merge("pqrs", "rZ", "pqrs"));
	}

	@Test
	public void listMergeTakesTheSameInsertOnce() throws Exception {
		// Both sides insert X after b, and the result holds it once.
		assertEquals(Arrays.asList("a", "b", "X", "c"), merge("abXc", "abXc", "abc"));
	}
}
