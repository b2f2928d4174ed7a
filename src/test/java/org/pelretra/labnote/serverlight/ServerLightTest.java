package org.pelretra.labnote.serverlight;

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
import org.pelretra.labnote.client.document.query.DocumentQueryParser;
import org.pelretra.labnote.client.exception.BadPasswordException;
import org.pelretra.labnote.server.ServerProcess;

/**
 * S8: the light server a client starts from its settings answers a client with the full and the
 * read-only password, and stops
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
		client.serverlight.storeSettings();
		client.serverlight.settings = new ServerLightSettings();
		client.serverlight.loadSettings();
		client.serverlight.start();
		assertTrue(client.serverlight.isRunning());

		assertNull(ServerProcess.connect(client, port, "", "full"));
		assertTrue(client.conn.searchDocuments(DocumentQueryParser.parse("title:none")).isEmpty());
		client.disconnect(null);
		assertNull(ServerProcess.connect(client, port, "", "read"));
		client.disconnect(null);
		assertTrue(ServerProcess.connect(client, port, "", "wrong") instanceof BadPasswordException);

		client.serverlight.stop();
		for (int i = 0; i < 50 && client.serverlight.isRunning(); i++)
			Thread.sleep(100);
		assertFalse(client.serverlight.isRunning());
		try {
			new Socket("127.0.0.1", port).close();
			throw new AssertionError("still listening");
		} catch (ConnectException e) {
			// stopped
		}
	}
}
