/*
 * Checks that a LIMS table held on a server can be cached locally and uncached. Each test starts a
 * ServerProcess and runs Filler in a child JVM. Filler declares a table, inserts and deletes
 * records, uploads the three documents and prints the table reference before a "done" line that
 * the parent reads up to. The first test connects a second client in this JVM and compares server
 * answers with the local indexer around cacheTable and uncacheTable. The second runs Restarted
 * twice on one data directory to show that a continuous-copy setting survives a restart and makes
 * a connect copy the table.
 */
package org.pelretra.labnote.client.lims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.server.ServerProcess;

/**
 * A table another client declared and filled on the server is cached, then uncached
 */
public class LimsCacheTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void cachedTableHoldsTheServersRecords() throws Exception {
		// The server starts before any client and is stopped in finally, even when an assertion
		// fails.
		ServerProcess server = new ServerProcess(tmp, null, null, null).start();
		try {
			Process p = TestClients.startJava(Filler.class, tmp.newFolder().getPath(), "" + server.port);
			// The parent reads only up to "done", which Filler prints just before it exits.
			String out = TestClients.readUntil(p, "done");
			// On failure the message carries both the child's and the server's output.
			assertTrue(out + server.output(), out.contains("\ntable "));
			// The reference is the text between "table " and the next line break; 7 is the length
			// of the leading line break plus "table ".
			LimsTableReference ref = LimsTableReference.parseID(out.substring(out.indexOf("\ntable ") + 7, out.indexOf('\n', out.indexOf("\ntable ") + 1)));

			Client client = TestClients.start(tmp.newFolder());
			AuthorProfile author = TestClients.newAuthor(client, "Bo Lab");
			// connect gives null when it succeeds; Filler treats anything else as a failed
			// connection.
			assertNull(ServerProcess.connect(client, server.port, "admin", "changeme"));
			LimsTableManagerBase lims = LimsTableManagerBase.getBaseInstance(client);
			// The server's last update time for the table is kept to compare with the copy time
			// later.
			long serverTime = lims.getRemoteTableLastUpdate().get(ref);

			// connected, the manager asks the server; the cache is read from the local indexer
			String rows = LimsModelTest.rows(lims.naturalQuery(LimsModelTest.view(false, ref), null, 100));
			// Of the three inserted records, B was deleted, leaving two rows; C's decimal was
			// stored as null.
			assertEquals("A 1.25\nC null", rows);
			// Once cached, the local indexer must answer the same query with the same rows.
			lims.cacheTable(ref);
			LimsTableIndexer local = lims.getLocalIndexer();
			assertEquals(rows, LimsModelTest.rows(local.naturalQuery(LimsModelTest.view(false, ref), null, 100)));
			// indexing a document of one's own keeps the copy time
			client.storeDocumentLocally(new LabstoryDocument(author.createNewDocumentInfo()));
			// Storing an unrelated document reindexes locally but must leave the last-copied time
			// at the server's update time.
			assertEquals(serverTime, (long) lims.getLastCopied().get(ref));

			lims.uncacheTable(ref);
			// After uncaching, the local indexer returns no rows and the copy time falls back to
			// 0.
			assertEquals("", LimsModelTest.rows(local.naturalQuery(LimsModelTest.view(false, ref), null, 100)));
			assertEquals(0L, (long) lims.getLastCopied().get(ref));
			client.disconnect(null);
			client.shutdown();
		} finally {
			server.stop();
		}
	}

	/** A table set to continuous copy is copied again when the client, restarted, connects */
	@Test
	public void continuousCopyRefreshesAfterRestart() throws Exception {
		ServerProcess server = new ServerProcess(tmp, null, null, null).start();
		try {
			// Each Filler run gets a fresh client folder of its own.
			String out = TestClients.readUntil(TestClients.startJava(Filler.class, tmp.newFolder().getPath(), "" + server.port), "done");
			String ref = out.substring(out.indexOf("\ntable ") + 7, out.indexOf('\n', out.indexOf("\ntable ") + 1));
			String dir = tmp.newFolder().getPath();
			// Both Restarted runs share dir, so the second run reads the setting the first one
			// saved.
			TestClients.readUntil(TestClients.startJava(Restarted.class, dir, "" + server.port, ref, "set"), "done");
			out = TestClients.readUntil(TestClients.startJava(Restarted.class, dir, "" + server.port, ref, "connect"), "done");
			assertTrue(out + server.output(), out.contains("\ncached A 1.25\nC null\n"));
		} finally {
			server.stop();
		}
	}

	/**
	 * A client that sets a table to continuous copy, or that connects and prints its copy of it
	 */
	public static class Restarted {
		public static void main(String[] args) throws Exception {
			try {
				Client client = TestClients.start(new File(args[0]));
				LimsTableManagerBase lims = LimsTableManagerBase.getBaseInstance(client);
				LimsTableReference ref = LimsTableReference.parseID(args[2]);
				if (args[3].equals("set")) {
					lims.getCreateTableSettings(ref).continuousCopy = true;
					lims.saveTableSettings();
				} else {
					ServerProcess.connect(client, Integer.parseInt(args[1]), "admin", "changeme");
					// Polls at most 100 times, 100 ms apart (about ten seconds), until a copy time
					// is set; a missing entry counts as not yet copied.
					for (int i = 0; i < 100 && lims.getLastCopied().getOrDefault(ref, 0L) == 0; i++)
						Thread.sleep(100);
					System.out.println("cached " + LimsModelTest.rows(lims.getLocalIndexer().naturalQuery(LimsModelTest.view(false, ref), null, 100)));
				}
			} catch (Throwable e) {
				// Errors go to standard output so the parent sees them before "done"; System.exit
				// then ends the JVM even if client threads are still running.
				e.printStackTrace(System.out);
			}
			System.out.println("done");
			System.exit(0);
		}
	}

	/**
	 * The other client: declares a table, inserts three records (one with a null value), deletes
	 * one and uploads the documents
	 */
	public static class Filler {
		public static void main(String[] args) throws Exception {
			Client client = TestClients.start(new File(args[0]));
			AuthorProfile author = TestClients.newAuthor(client, "Ada Lab");
			if (ServerProcess.connect(client, Integer.parseInt(args[1]), "admin", "changeme") != null)
				throw new AssertionError("not connected");
			LabstoryDocument decl = new LabstoryDocument(author.createNewDocumentInfo());
			DocumentObjectLimsTableDeclaration d = new DocumentObjectLimsTableDeclaration();
			d.name = "stock";
			LimsModelTest.attr(d, "name", LimsAttributeTypeText.getInstance());
			LimsModelTest.attr(d, "conc", LimsAttributeTypeDecimal.getInstance());
			decl.addObject(d);
			// The reference names the declaration by its document ID and the declared table name.
			LimsTableReference ref = new LimsTableReference(new DocumentObjectID(decl.info.documentID, "stock"));

			// The short pauses separate the creation of the three documents in time.
			Thread.sleep(5);
			LabstoryDocument ins = new LabstoryDocument(author.createNewDocumentInfo());
			DocumentObjectLimsInsertRecords records = new DocumentObjectLimsInsertRecords();
			LimsTableRecord[] recs = new LimsTableRecord[3];
			for (int i = 0; i < 3; i++) {
				recs[i] = LimsTableRecord.createRecord(ref, d, null);
				// i selects one letter, so the records are named A, B and C.
				recs[i].valueTable.put(d.getAttributeList().get(0), LimsAttributeTypeText.getInstance().instanceFromString("ABC".substring(i, i + 1)));
			}
			recs[0].valueTable.put(d.getAttributeList().get(1), LimsAttributeTypeDecimal.getInstance().instanceFromString("1.25"));
			// The third record's decimal is set to null explicitly, and the server's rows later
			// show it as null.
			recs[2].valueTable.put(d.getAttributeList().get(1), null);
			records.records.addAll(Arrays.asList(recs));
			ins.addObject(records);
			// Record IDs are assigned here, before the reference of recs[1] is taken for the
			// delete document.
			LimsTableIndexer.assignRecordIDs(ins);

			Thread.sleep(5);
			LabstoryDocument del = new LabstoryDocument(author.createNewDocumentInfo());
			DocumentObjectLimsDeleteRecords delete = new DocumentObjectLimsDeleteRecords();
			delete.delete(recs[1].getRecordRef());
			del.addObject(delete);

			// Declaration, insert and delete are stored, committed and uploaded in that order, one
			// document at a time.
			for (LabstoryDocument doc : Arrays.asList(decl, ins, del)) {
				client.storeDocumentLocally(doc);
				client.commitChangesLocally(doc.info.documentID);
				client.conn.uploadDocument(client, null, doc.info.documentID);
			}
			System.out.println("table " + ref);
			System.out.println("done");
			System.exit(0);
		}
	}
}
