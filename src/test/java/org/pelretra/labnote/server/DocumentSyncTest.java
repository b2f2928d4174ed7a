/*
 * A document with two committed revisions is uploaded from one client and checked on the server by
 * its revision count, a title query and the server log. A second client process downloads it as
 * guest and prints its text. The first revision and then the whole document are removed remotely,
 * with the revision map and the query checked after each step.
 */
package org.pelretra.labnote.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.query.DocumentQueryParser;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;

/**
 * A committed document goes up from one client, is found by a query on the server, comes
 * down to a second client; then a revision and the document are deleted on the server
 */
public class DocumentSyncTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uploadQueryDownloadDelete() throws Exception {
		ServerProcess server = new ServerProcess(tmp, null, null, null).start();
		try {
			Client client = TestClients.start(tmp.newFolder());
			// A new author gives the document info, and with it the document id.
			LabstoryDocument doc = new LabstoryDocument(TestClients.newAuthor(client, "Ada Lab").createNewDocumentInfo());
			DocumentID id = doc.info.documentID;
			doc.info.title = "Buffers";
			DocumentObjectText text = new DocumentObjectText();
			text.text.add(new TextElementString("buffer pH 7.4"));
			doc.addObject(text);
			client.storeDocumentLocally(doc);
			assertTrue(client.commitChangesLocally(id));
			// After the first commit the map holds only one revision, so its first key is that
			// revision.
			BlobID first = client.storage.getIdRevisionMap(id).keySet().iterator().next();
			// The stored copy is reloaded before the second change so the next commit follows the
			// first.
			doc = client.getDocument(id);
			text = new DocumentObjectText();
			text.text.add(new TextElementString("pH 8.0"));
			doc.addObject(text);
			client.storeDocumentLocally(doc);
			assertTrue(client.commitChangesLocally(id));

			assertNull(ServerProcess.connect(client, server.port, "admin", "changeme"));
			client.conn.uploadDocument(client, null, id);
			// Both local revisions must have reached the server.
			assertEquals(2, client.conn.downloadIdRevisionMap(id).size());
			assertTrue(client.conn.searchDocuments(DocumentQueryParser.parse("title:Buffers")).containsKey(id));
			assertTrue(server.output().contains("Uploading blob " + id));

			// Guest connects from a separate process with the download command and prints the
			// document until "done".
			Process other = ServerProcess.startOtherClient(tmp.newFolder(), server.port, "guest", "guest", "download", id.toString());
			String out = TestClients.readUntil(other, "done");
			assertTrue(out, out.contains("\ntext Buffers buffer pH 7.4") && out.contains("pH 8.0"));
			other.waitFor();

			client.removeRevisionsRemote(id, Collections.singleton(first));
			Map<BlobID, Revision> revs = client.conn.downloadIdRevisionMap(id);
			// Only the second revision is left after the first is removed.
			assertEquals(1, revs.size());
			assertTrue(!revs.containsKey(first));
			client.removeDocumentRemote(id);
			assertTrue(client.conn.searchDocuments(DocumentQueryParser.parse("title:Buffers")).isEmpty());
		} finally {
			server.stop();
		}
	}
}
