/*
 * Checks that a client's local store keeps documents across a restart, and that a settings-only
 * config keeps the default device name. TestClients starts each Client on a temporary data
 * directory. A second Client needs a JVM of its own, so the restart and the config check run the
 * nested Reopen and Commit classes as child processes. The parent then matches their printed lines
 * against what it expects. The last test checks that cancelling a Task wakes a task waiting on its
 * own monitor.
 */
package org.pelretra.labnote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.testing.TestingMain;

public class ClientStoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void documentSurvivesClientRestart() throws Exception {
		Client client = TestClients.start(tmp.getRoot());
		AuthorProfile author = TestClients.newAuthor(client, "Ada Lab");
		LabstoryDocument doc = new LabstoryDocument(author.createNewDocumentInfo());
		DocumentObjectText text = new DocumentObjectText();
		text.text.add(new TextElementString("buffer pH 7.4"));
		doc.addObject(text);
		client.storeDocumentLocally(doc);
		// The commit must report true and leave the document unmodified; the restarted client then
		// reads this committed state.
		assertTrue(client.commitChangesLocally(doc.info.documentID));
		assertFalse(client.isModified(doc.info.documentID));
		TestingMain.testLocalSavingLoadingDeleting(client);
		// This client is shut down before the child process opens the same data directory.
		client.shutdown();

		Process p = TestClients.startJava(Reopen.class, tmp.getRoot().getPath(), doc.info.documentID.toString());
		// A null marker makes readUntil read until the child's output ends, so the whole output is
		// available for the assertion messages.
		String out = TestClients.readUntil(p, null);
		assertEquals(out, 0, p.waitFor());
		// Reopen prints three lines in this order; the expected text uses the same author ID and
		// full text the parent stored, with one object.
		assertTrue(out, out.contains("author " + author.authorID + "\nobjects 1\ntext " + doc.getSearchFullText() + "\n"));
	}

	/**
	 * A client config without a device name (settings only) keeps the default name, which a local
	 * commit records
	 */
	@Test
	public void configWithoutDeviceNameKeepsDefault() throws Exception {
		// The config holds only a setting, so the child must read that value and still record the
		// default device name on the revision it commits.
		LabnoteUtil.writeStringToFile(new java.io.File(tmp.getRoot(), "clientconfig.xml"),
				"<clientconfig><setting key=\"k\" value=\"v\"/></clientconfig>");
		Process p = TestClients.startJava(Commit.class, tmp.getRoot().getPath());
		String out = TestClients.readUntil(p, null);
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("setting v\ndevice Unnamed device\n"));
	}

	@Test
	public void cancelWakesAWaitingTask() throws Exception {
		// run is synchronized and waits on the task itself while toCancel is false; cancel has to
		// set the flag and notify on that same monitor, or the join below times out and the task
		// is still alive.
		Task t = new Task(null) {
			public double getPercentage() {
				return 0;
			}

			public synchronized void run() {
				try {
					while (!toCancel)
						wait();
				} catch (InterruptedException e) {
				}
			}
		};
		t.start();
		t.cancel();
		// The ten-second bound turns a missed wake-up into a failed assertion instead of a hang.
		t.join(10000);
		assertFalse(t.isAlive());
	}

	/**
	 * A client that commits a new document, in a JVM of its own
	 */
	public static class Commit {
		public static void main(String[] args) throws Exception {
			Client client = TestClients.start(new java.io.File(args[0]));
			LabstoryDocument doc = new LabstoryDocument(TestClients.newAuthor(client, "Ada Lab").createNewDocumentInfo());
			client.storeDocumentLocally(doc);
			client.commitChangesLocally(doc.info.documentID);
			System.out.println("setting " + client.getSetting("k"));
			// The document has exactly one committed revision, so the first entry of the revision
			// map carries the device recorded at commit.
			System.out.println("device " + client.storage.getIdRevisionMap(doc.info.documentID).values().iterator().next().getDevice());
			client.shutdown();
		}
	}

	/**
	 * The restarted client, in a JVM of its own
	 */
	public static class Reopen {
		public static void main(String[] args) throws Exception {
			Client client = TestClients.start(new java.io.File(args[0]));
			// args[1] is the document ID passed by the parent; the author line comes from the
			// current user profile loaded on restart.
			LabstoryDocument back = client.getDocument(DocumentID.parse(args[1]));
			System.out.println("author " + client.getCurrentUserProfile().authorID);
			System.out.println("objects " + back.getObjectCount());
			System.out.println("text " + back.getSearchFullText());
			client.shutdown();
		}
	}
}
