/*
 * Configures the client's built-in light server with a port, a full and a read-only password and a
 * name, and proves the settings persist by reloading them into a fresh settings object. It then
 * starts the server and connects the same client to it over loopback with an empty user name. The
 * checks show that a wrong password is refused, that both passwords can search, and that only the
 * full one can upload; stopping must end the session and close the port.
 */
package org.pelretra.labnote.serverlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ConnectException;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.query.DocumentQueryParser;
import org.pelretra.labnote.client.exception.BadPasswordException;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.server.ServerProcess;

/**
 * The light server a client starts from its settings (its name kept) answers a client with the
 * full and the read-only password, only the full one may upload, and Stop closes the open session
 */
public class ServerLightTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startsAnswersAndStops() throws Exception {
		Client client = TestClients.start(tmp.getRoot());
		int port = ServerProcess.freePort();
		client.serverlight.settings.port = port;
		client.serverlight.settings.passFull = "full";
		client.serverlight.settings.passReadOnly = "read";
		client.serverlight.settings.allowWriteAccess = true;
		client.serverlight.settings.serverName = "Bench";
		client.serverlight.storeSettings();
		// Replacing the settings before loadSettings makes the name check below depend only on
		// what storeSettings wrote.
		client.serverlight.settings = new ServerLightSettings();
		client.serverlight.loadSettings();
		assertEquals("Bench", client.serverlight.settings.serverName);
		LabstoryDocument doc = new LabstoryDocument(TestClients.newAuthor(client, "Ada Lab").createNewDocumentInfo());
		DocumentID id = doc.info.documentID;
		client.storeDocumentLocally(doc);
		assertTrue(client.commitChangesLocally(id));
		client.serverlight.start();
		assertTrue(client.serverlight.isRunning());

		assertNull(ServerProcess.connect(client, port, "", "full"));
		assertTrue(client.conn.searchDocuments(DocumentQueryParser.parse("title:none")).isEmpty());
		client.conn.uploadDocument(client, null, id);
		// Disconnecting first lets the next connect attempts open new sessions with other
		// passwords.
		client.disconnect(null);
		assertTrue(ServerProcess.connect(client, port, "", "wrong") instanceof BadPasswordException);
		assertNull(ServerProcess.connect(client, port, "", "read"));
		assertTrue(client.conn.searchDocuments(DocumentQueryParser.parse("title:none")).isEmpty());
		// The read-only session must refuse the upload with PermissionDeniedException; any other
		// exception fails the test.
		try {
			client.conn.uploadDocument(client, null, id);
			throw new AssertionError("read-only upload");
		} catch (PermissionDeniedException e) {
			// refused
		}

		client.serverlight.stop();
		// Both the server's running state and the client's connection are polled for up to 5 s (50
		// × 100 ms) before the checks below.
		for (int i = 0; i < 50 && (client.serverlight.isRunning() || client.isConnected()); i++)
			Thread.sleep(100);
		assertFalse(client.serverlight.isRunning());
		assertFalse(client.isConnected());
		try {
			// A ConnectException proves that nothing listens on the port any more.
			new Socket("127.0.0.1", port).close();
			throw new AssertionError("still listening");
		} catch (ConnectException e) {
			// stopped
		}
	}
}
