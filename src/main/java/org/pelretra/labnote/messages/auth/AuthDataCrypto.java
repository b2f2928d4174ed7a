/*
 * Carries key-based login credentials. The client signs a string built from the author ID and a
 * challenge, then sends the ID and the signature. The server rebuilds the same string and checks
 * the signature against the key in the author's stored profile. The challenge itself is never
 * written to the stream, so both sides must hold the same value: on the sender it must be set
 * before sign, and on the receiver parseStream takes it as an argument.
 */
package org.pelretra.labnote.messages.auth;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.crypto.Signature;

public class AuthDataCrypto implements AuthData, Serializable {
	public AuthorID user;
	public Long challenge;
	public Signature sig;

	/**
	 * Writes the method code, then the author ID (at most 300 chars), then the signature as tuple
	 * text (at most 10000 chars); parseStream reads the last two in the same order with the same
	 * limits.
	 */
	public void writeNetworkStream(DataOutputStream os) throws IOException {
		os.writeInt(AuthMethod.CRYPTOKEY.getInt());
		LabnoteUtil.writeStringN(os, user.toString(), 300);
		LabnoteUtil.writeStringN(os, sig.toTuple().toString(), 10000);
	}
	
	/**
	 * Fills in the user from the profile; returns false when signData yields null and throws when
	 * the profile has no key.
	 */
	public boolean sign(AuthorProfile profile, String password) throws IOException {
		this.user = profile.authorID;
		if (profile.key == null)
			throw new IOException("User has no key");
		sig = profile.key.signData(getIS(), password);
		if (sig != null)
			return true;
		
		return false;
	}
	
	/** Verifies the signature against the user's profile from the client (using the key of the profile)
	 * @param client
	 * @return true if ok
	 * @throws IOException if anything is wrong */
	public boolean verifySignature(Client client) throws IOException {
		// Looks up the profile by the parsed user ID, so the author must already be known to this
		// client's storage.
		AuthorProfile profile = client.authorStorage.getProfile(user);
		if (profile == null) 
			throw new IOException("User does not exist");
		if (profile.key == null) {
			throw new IOException("User does not have a key");
		}
		
		return sig.verifyData(profile.key, getIS());
	}
	
	/**
	 * The signed bytes are the UTF-8 form of ID, underscore and challenge; a challenge of 42 gives
	 * "<id>_42".
	 */
	private InputStream getIS() {
		try {
		String s = user.toString() + "_" + challenge;
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * The method code has already been consumed by AuthMethod.parseNetworkStream, so the stream
	 * starts at the author ID.
	 */
	public static AuthData parseStream(DataInputStream is, long challenge) throws IOException {
		AuthDataCrypto data = new AuthDataCrypto();
		data.user = AuthorID.parseID(LabnoteUtil.readStringN(is, 300));

		data.sig = Signature.fromTuple(TupleFormat.parseString(LabnoteUtil.readStringN(is, 10000)));
		data.challenge = challenge;
		return data;
	}

	public AuthMethod getMethod() {
		return AuthMethod.CRYPTOKEY;
	}
}
