package org.pelretra.labnote.client.connection;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.crypto.Key;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.pelretra.labnote.crypto.Signature;

/**
 * The key a server proves its identity with. During the handshake the client sends a random
 * challenge; the server answers with its public key and its signature of the challenge. A client
 * that has no key for the server in its bookmark takes the key it is shown (trust on first use),
 * later connections must show the same key.
 * The key pair is made on first use and kept in the data directory, its secret key protected
 * by the identity password.
 */
public class ServerIdentity {
	private String password = "";
	private Key key;

	public void setPassword(String password) {
		this.password = password;
	}

	private static File getKeyDir() {
		return new File(LocalConfigDir.getDataDir(), "serveridentity");
	}

	/** The identity key, read from the data directory or made there if there is none */
	private synchronized Key getKey() throws IOException {
		if (key == null) {
			File dir = getKeyDir();
			if (dir.exists()) {
				key = KeyTypeRegistry.loadAnyKey(dir);
			}
			if (key == null) {
				System.out.println("Creating server identity key");
				dir.mkdirs();
				Key k = KeyTypeRegistry.createKeyInstance(KeyTypeRegistry.getDefaultType());
				k.generateKeyPair(new AuthorID("Server identity", "server@localhost"), password);
				k.store(dir);
				key = k;
			}
		}
		return key;
	}

	private static InputStream challengeData(long challenge) {
		return new ByteArrayInputStream(("identity_"+challenge).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Server side: read the client's challenge, send the public key and the signed challenge.
	 */
	public void answerIdentityChallenge(DataInputStream in, DataOutputStream out) throws IOException {
		long challenge = in.readLong();
		Key k = getKey();
		Signature sig = k.signData(challengeData(challenge), password);
		if (sig == null) {
			throw new IOException("Unable to sign with the server identity key; is the identity password right?");
		}
		LabnoteUtil.writeStringN(out, k.toTuple(false).toString(), 100000);
		LabnoteUtil.writeStringN(out, sig.toTuple().toString(), 100000);
		out.flush();
	}

	/**
	 * Client side: challenge the server and check its answer against the key in the bookmark.
	 * If the bookmark has no key yet, the server's key is stored in it.
	 * @throws IOException if the server's key differs from the bookmark's or the signature is wrong
	 */
	public static void sendIdentityChallenge(DataInputStream in, DataOutputStream out, ServerBookmark bookmark) throws IOException {
		long challenge = new SecureRandom().nextLong();
		out.writeLong(challenge);
		out.flush();

		Key serverKey = KeyTypeRegistry.fromTuple(TupleFormat.parseString(LabnoteUtil.readStringN(in, 100000)));
		Signature sig = Signature.fromTuple(TupleFormat.parseString(LabnoteUtil.readStringN(in, 100000)));

		if (bookmark.identifyingKey != null
				&& !bookmark.identifyingKey.encodeString(false).equals(serverKey.encodeString(false))) {
			throw new IOException("The server's identity key differs from the one seen before");
		}
		if (!sig.verifyData(serverKey, challengeData(challenge))) {
			throw new IOException("The server failed to prove its identity");
		}
		if (bookmark.identifyingKey == null) {
			bookmark.identifyingKey = serverKey;
		}
	}
}
