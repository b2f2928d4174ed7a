/*
 * Exercises the local document store through one Client shared by every test. The client is
 * started with a new author before the class and shut down after it, so documents from one test
 * remain in the database for the others. One test creates, edits, reverts, commits and removes a
 * document while checking revisions, blob hashes and open revision files. Others store a document
 * that has no current revision, follow attachment size through a size listener, and check the hit
 * test of RevisionGraph. The text and setText helpers assume that a document's first object is a
 * DocumentObjectText.
 */
package org.pelretra.labnote.client.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.docobject.DocumentObjectFile;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.document.query.DocumentQueryDocumentID;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraph;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraphNode;

/**
 * The local store keeps documents and their revisions, on a database that starts empty
 */
public class DocumentStoreTest {
	/**
	 * One folder serves the whole class and holds both the database and the data files, so data
	 * file names must differ between tests.
	 */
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
	 * Casts object 0, so it throws ClassCastException if that object is not a text section.
	 */
	private static String text(LabstoryDocument doc) {
		return ((DocumentObjectText) doc.getObjectByIndex(0)).text.toString();
	}

	private static void setText(LabstoryDocument doc, String s) {
		DocumentObjectText t = (DocumentObjectText) doc.getObjectByIndex(0);
		// Clearing first leaves a single element, so text compares only the latest string.
		t.text.clear();
		t.text.add(new TextElementString(s));
	}

	@Test
	public void createEditCommitRevertDelete() throws Exception {
		// The store's tables must exist right after start, before anything has been stored.
		for (String table : new String[] { "labstory_documents1", "labstory_authorprofile1", "labstory_notification1",
				"labstory_docperm1" })
			assertTrue(table, client.db.tableExists(table));

		LabstoryDocument doc = new LabstoryDocument(author.createNewDocumentInfo());
		DocumentID id = doc.info.documentID;
		doc.addObject(new DocumentObjectText());
		setText(doc, "first");
		DocumentObjectFile file = new DocumentObjectFile();
		File data = tmp.newFile("data.txt");
		LabnoteUtil.writeStringToFile(data, "raw data");
		file.uploadFile(doc, data, false);
		doc.addObject(file);
		client.storeDocumentLocally(doc);
		assertTrue(client.isModified(id));
		assertTrue(client.commitChangesLocally(id));
		// rev1 is the first commit's revision; the second commit must later list it as an
		// ancestor.
		BlobID rev1 = client.getDocument(id).info.revstatus.getRevision();

		LabstoryDocument edit = client.getDocument(id);
		setText(edit, "second");
		client.storeDocumentLocally(edit);
		assertTrue(client.isModified(id));
		// Reverting drops the stored "second" edit, so the document is unmodified again and shows
		// the committed text.
		assertTrue(client.revertLocalChanges(id));
		assertFalse(client.isModified(id));
		assertEquals(text(doc), text(client.getDocument(id)));

		edit = client.getDocument(id);
		setText(edit, "third");
		client.storeDocumentLocally(edit);
		assertTrue(client.commitChangesLocally(id));
		Map<BlobID, Revision> revs = client.storage.getIdRevisionMap(id);
		// The reverted edit left no revision, so only the two commits count.
		assertEquals(2, revs.size());
		BlobID rev2 = client.getDocument(id).info.revstatus.getRevision();
		// The second revision names the first among the revisions it derives from.
		assertTrue(revs.get(rev2).getDerives().contains(rev1));
		// Loading an older revision by its BlobID needs the SQL storage type, hence the cast.
		LabstoryDocument old = ((DocumentStorageSQL) client.storage).getDocument(id, rev1);
		assertEquals(text(doc), text(old));
		// The attachment blob of the old revision must still match its stored hash.
		assertTrue(old.getObjectBlob(file.getFileIDs().iterator().next()).verifyHash());
		// After these reads no revision file may remain open.
		assertEquals(0, openRevisionFiles());

		client.removeDocumentLocally(id);
		assertFalse(client.storage.documentExists(id));
		// After removal, a search by the document ID returns nothing as well.
		assertTrue(client.searchLocally(new DocumentQueryDocumentID(id.toString())).isEmpty());
	}

	@Test
	public void documentWithoutCurrentRevision() throws Exception {
		DocumentID id = author.createNewDocumentID();
		// createDocument makes an entry with no revision yet; such a document counts as unmodified
		// until something is stored for it.
		client.storage.createDocument(id);
		assertFalse(client.isModified(id));
		LabstoryDocument doc = client.storage.getDocument(id);
		assertNull(doc.info.revstatus.getRevision());
		client.storeDocumentLocally(doc);
		assertTrue(client.isModified(id));
	}

	/**
	 * Revision files this process has open, as /proc lists them
	 */
	private static int openRevisionFiles() throws Exception {
		// Each entry under /proc/self/fd is a link to an open file, and links ending in .revfile
		// are counted. listFiles gives null where /proc does not exist, so the count then stays 0.
		int n = 0;
		File[] fds = new File("/proc/self/fd").listFiles();
		if (fds != null)
			for (File fd : fds)
				try {
					if (Files.readSymbolicLink(fd.toPath()).toString().endsWith(".revfile"))
						n++;
				} catch (Exception e) {
					// closed meanwhile
				}
		return n;
	}

	@Test
	public void removedObjectTakesItsBlobsAndTellsSizeListeners() throws Exception {
		LabstoryDocument doc = new LabstoryDocument(author.createNewDocumentInfo());
		// The one-element array lets the anonymous listener record which document it was told
		// about.
		final LabstoryDocument[] told = new LabstoryDocument[1];
		DocumentSizeListener l = new DocumentSizeListener() {
			public void documentSizeChanged(LabstoryDocument d) {
				told[0] = d;
			}
		};
		// The local variable l keeps the listener reachable for the whole test.
		doc.addSizeListenerWeak(l);
		DocumentObjectFile file = new DocumentObjectFile();
		File data = tmp.newFile("attached.txt");
		LabnoteUtil.writeStringToFile(data, "12345");
		file.uploadFile(doc, data, false);
		doc.addObject(file);
		assertSame(doc, told[0]);
		// The uploaded file holds five bytes, so the attachments size is 5.
		assertEquals(5, doc.calculateAttachmentsSize());
		told[0] = null;
		// Removing the object takes its blob out of the size, giving 0, and notifies the listener
		// again.
		doc.removeObject(file);
		assertEquals(0, doc.calculateAttachmentsSize());
		assertSame(doc, told[0]);
	}

	@Test
	public void nodeAtPointChecksBothEdges() {
		RevisionGraph g = new RevisionGraph();
		RevisionGraphNode n = new RevisionGraphNode(null);
		n.x = 100;
		n.y = 10;
		n.width = 20;
		n.height = 10;
		g.mapIdNode.put(BlobID.ZERO, n);
		// x acts as the node's centre: with width 20 the node spans 90 to 110, so 95 hits while 85
		// and 115 miss on either side.
		assertSame(n, g.nodeAtPoint(95, 15));
		assertNull(g.nodeAtPoint(85, 15));
		assertNull(g.nodeAtPoint(115, 15));
	}
}
