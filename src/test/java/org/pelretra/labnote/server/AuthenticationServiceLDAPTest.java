/*
 * Starts an in-memory LDAPS directory on loopback with a DIGEST-MD5 bind handler, then a server
 * process configured for LDAP authentication against it. Logins with a wrong password and with the
 * right one are checked, first from the plain client and then with the Qt main window attached.
 * The handler keeps one JDK SASL server per LDAP connection across the bind rounds and reads
 * passwords from the directory entries.
 */
package org.pelretra.labnote.server;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.connection.ClientToServerConnection;
import org.pelretra.labnote.client.exception.BadPasswordException;
import org.pelretra.labnote.qtclient.MainWindow;
import org.pelretra.labnote.qtclient.QtProgramInfo;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.listener.InMemorySASLBindHandler;
import com.unboundid.ldap.listener.SelfSignedCertificateGenerator;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;
import com.trolltech.qt.gui.QApplication;

/**
 * With LDAP: the service advertises the plain password, which the client then sends and the
 * server checks by a DIGEST-MD5 bind over SSL to an in-memory directory on loopback
 */
public class AuthenticationServiceLDAPTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** DIGEST-MD5 for the in-memory directory, against the entries' userPassword, with the JDK's SASL server */
	static class DigestMD5 extends InMemorySASLBindHandler {
		/**
		 * Bind requests naming this mechanism are routed to this handler.
		 */
		public String getSASLMechanismName() {
			return "DIGEST-MD5";
		}

		/**
		 * Handles one round of a multi-round bind: a challenge is returned with
		 * SASL_BIND_IN_PROGRESS until the SASL server is complete, then SUCCESS.
		 */
		public BindResult processSASLBind(final InMemoryRequestHandler h, int id, DN dn, ASN1OctetString cred, List<Control> controls) {
			try {
				// The SASL server lives in the connection state under "digest" because DIGEST-MD5
				// needs several bind requests on the same connection.
				SaslServer sasl = (SaslServer) h.getConnectionState().get("digest");
				if (sasl == null) {
					// The callback reads the user from NameCallback before filling
					// PasswordCallback, so it depends on that order; the user name is used as the
					// entry's DN, and any authorisation id is accepted.
					sasl = Sasl.createSaslServer("DIGEST-MD5", "ldap", "127.0.0.1", new HashMap<String, Object>(), (Callback[] cbs) -> {
						String user = null;
						for (Callback cb : cbs) {
							if (cb instanceof NameCallback)
								user = ((NameCallback) cb).getDefaultName();
							else if (cb instanceof PasswordCallback)
								((PasswordCallback) cb).setPassword(password(h, user));
							else if (cb instanceof AuthorizeCallback)
								((AuthorizeCallback) cb).setAuthorized(true);
						}
					});
					h.getConnectionState().put("digest", sasl);
				}
				// The first bind round carries no credentials, so an empty response is passed to
				// start the exchange.
				byte[] out = sasl.evaluateResponse(cred == null ? new byte[0] : cred.getValue());
				ResultCode rc = sasl.isComplete() ? ResultCode.SUCCESS : ResultCode.SASL_BIND_IN_PROGRESS;
				return new BindResult(id, rc, null, null, null, null, out == null ? null : new ASN1OctetString(out));
			} catch (Exception e) {
				// After a failure the stored SASL server is dropped, so the next bind on this
				// connection starts a fresh exchange.
				h.getConnectionState().remove("digest");
				return new BindResult(id, ResultCode.INVALID_CREDENTIALS, e.getMessage(), null, null, null);
			}
		}
	}

	/**
	 * Looks up the entry by DN and returns its userPassword; any failure, such as a missing entry
	 * or attribute, is wrapped in an IOException, which the callback handler may throw.
	 */
	private static char[] password(InMemoryRequestHandler h, String dn) throws IOException {
		try {
			return h.getEntry(new DN(dn)).getAttributeValue("userPassword").toCharArray();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Test
	public void plainPasswordCheckedByLdapBind() throws Exception {
		// the client's connection class enables its anonymous suite before this JVM's first TLS use
		assertTrue(ClientToServerConnection.cipherSuites.length == 1);
		File keystore = new File(tmp.getRoot(), "ldap.jks");
		// Generates a self-signed key pair under the alias ldap in a JKS store with the password
		// secret; the server process trusts this store below.
		SelfSignedCertificateGenerator.generateSelfSignedCertificate("test", keystore, "secret", "JKS", "ldap");
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(keystore, "secret".toCharArray(), "JKS", "ldap"), new TrustAllTrustManager());
		// Port 0 binds any free port, which is read back with getListenPort for the server's
		// configuration.
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("ldaps", InetAddress.getByName("127.0.0.1"), 0,
				ssl.createSSLServerSocketFactory(), ssl.createSSLSocketFactory()));
		cfg.addSASLBindHandler(new DigestMD5());
		InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(cfg);
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		// alice's userPassword is what the DIGEST-MD5 callback hands to the SASL server.
		ldap.add("dn: uid=alice,dc=example,dc=com", "objectClass: account", "objectClass: simpleSecurityObject", "uid: alice", "userPassword: wonderland");
		ldap.startListening();

		ServerProcess server = new ServerProcess(tmp, "<authentication class=\"AuthenticationServiceLDAP\"/>", null, null);
		// The userpath pattern matches alice's entry DN when alice logs in.
		Files.write(new File(server.config, "ldapauth.xml").toPath(), ("<ldap><url>ldap://127.0.0.1:" + ldap.getListenPort()
				+ "</url><userpath>uid=%,dc=example,dc=com</userpath></ldap>").getBytes("UTF-8"));
		// The server JVM trusts the generated keystore, and endpoint identification is turned off
		// for the LDAP connection.
		server.start("-Djavax.net.ssl.trustStore=" + keystore.getPath(), "-Djavax.net.ssl.trustStorePassword=secret",
				"-Dcom.sun.jndi.ldap.object.disableEndpointIdentification=true");
		try {
			Client client = TestClients.start(tmp.newFolder());
			// connect returns the failure instead of throwing it, and null on success.
			assertTrue(ServerProcess.connect(client, server.port, "alice", "wrong") instanceof BadPasswordException);
			assertNull(ServerProcess.connect(client, server.port, "alice", "wonderland"));
			// Waits until the server log shows alice's session roles.
			server.waitFor("roles: [alice]");
			client.disconnect(null);
			// the Qt client's main window answers the plain method too
			QApplication.initialize(QtProgramInfo.programName, new String[0]);
			// Constructing the main window on the same client must leave it able to answer the
			// plain password method.
			new MainWindow(client);
			assertNull(ServerProcess.connect(client, server.port, "alice", "wonderland"));
		} finally {
			server.stop();
			ldap.shutDown(true);
		}
	}
}
