package org.pelretra.labnote.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.exception.BadPasswordException;
import org.pelretra.labnote.client.exception.ServerErrorException;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.messages.Message;
import org.pelretra.labnote.messages.MessageRegistry;
import org.pelretra.labnote.messages.ProfileUploadSettings;
import org.pelretra.labnote.messages.auth.AuthDataCrypto;

/**
 * A client connects over TLS to a ServerMain, checks its identity and authenticates; then
 * the faults on the way (failed login, unknown message type, slow network, config error text)
 */
public class ServerAuthenticationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 120000)
	public void passwordFileCryptoKeyOrAndNone() throws Exception {
		Client client = TestClients.start(tmp.newFolder());
		ServerProcess server = new ServerProcess(tmp, "<authentication class=\"AuthenticationServiceOr\">"
				+ "<authentication class=\"AuthenticationServiceUserPasswordFile\"/><authentication class=\"AuthenticationServiceCrypto\"/>"
				+ "</authentication>", null, null).start();
		try {
			final AuthorProfile ada = TestClients.newAuthor(client, "Ada Lab");

			// a wrong password is refused, and the server does not go on reading the closed connection
			assertTrue(ServerProcess.connect(client, server.port, "admin", "wrong") instanceof BadPasswordException);
			assertNull(ServerProcess.connect(client, server.port, "admin", "changeme"));
			assertFalse(server.output(), server.output().contains("Internal error"));
			assertFalse(server.output(), server.output().contains("Connection not ready yet"));

			ProfileUploadSettings s = new ProfileUploadSettings();
			s.publicKey = true;
			s.privateKey = true;
			client.conn.uploadProfile(ada, s);
			// a message of a type the server does not know is skipped, keeping the stream in step
			MessageRegistry.registerMessageType("nosuchtype?", MessageUnknown.class);
			try {
				client.conn.sendToServerAndReturn(new MessageUnknown());
				fail("the server answered an unknown message");
			} catch (ServerErrorException e) {
				// told of the error
			}
			assertTrue(client.conn.getProfileList().contains(ada.authorID));
			client.disconnect(null);

			// the author's key, for the crypto service
			client.clientCallback = (conn, methods, challenge) -> {
				AuthDataCrypto a = new AuthDataCrypto();
				a.challenge = challenge;
				try {
					return a.sign(ada, "secret") ? a : null;
				} catch (IOException e) {
					return null;
				}
			};
			assertNull(ServerProcess.connect(client, server.port, "", null));
			assertTrue(server.waitFor("roles: [a:" + ada.authorID).contains("roles: [u:admin]"));
			client.disconnect(null);
		} finally {
			server.stop();
		}

		// the handshake passes the slow-network streams, to be refused
		server = new ServerProcess(tmp, "<authentication class=\"AuthenticationServiceNone\"/>", null, null);
		server.args = new String[] { "-slownetwork" };
		server.start();
		try {
			assertTrue(ServerProcess.connect(client, server.port, "admin", "changeme") instanceof BadPasswordException);
		} finally {
			server.stop();
		}
		String out = new ServerProcess(tmp, "<authentication class=\"NoSuchService\"/>", null, null).run();
		assertTrue(out, out.contains("Error: Unable to create authentication service"));
	}

	/** A message only this client knows, with a payload the server must skip (too long for a type name) */
	public static class MessageUnknown extends Message {
		protected void serializeMessage(DataOutputStream os) throws IOException {
			os.write(new byte[1000]);
		}

		protected void unserializeMessage(DataInputStream is) {
		}

		public boolean equalContent(Message msg) {
			return true;
		}

		public void randomContent() {
		}
	}
}
