/*
 * Carries a user name with a password hashed together with a session challenge; only the hash is
 * written to the stream. The sender calls setChallenge, then setUserPass, then writeNetworkStream.
 * The receiver parses with its own challenge and checks a candidate password with matchesPassword,
 * which rehashes it the same way.
 */
package org.pelretra.labnote.messages.auth;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.pelretra.labnote.client.LabnoteUtil;

public class AuthDataUserPasswordChallenge implements AuthData, Serializable {
	private String user;
	private String passwordWithChallenge;
	private long challenge;
	
	/**
	 * Must be called before setUserPass, since the hash is computed there from the current
	 * challenge.
	 */
	public void setChallenge(long challenge) {
		this.challenge = challenge;
	}

	public void writeNetworkStream(DataOutputStream os) throws IOException {
		os.writeInt(AuthMethod.USERCHALLENGEPASSWORD.getInt());
		LabnoteUtil.writeStringN(os, user, 100);
		LabnoteUtil.writeStringN(os, passwordWithChallenge, 100);
	}

	public void setUserPass(String user, String password) {
		this.user = user;
		this.passwordWithChallenge = withChallenge(password);
	}

	/**
	 * Hashes the password followed by the challenge in decimal, so "abc" with 7 gives the MD5 of
	 * "abc7", as unsigned hex. Leading zero digits are dropped, so the text can be shorter than 32
	 * chars, but both sides produce it alike.
	 */
	private String withChallenge(String pass) {
		String defaultHashMethod = "MD5";
		try {
			String toHash = pass + challenge;
			MessageDigest digest = MessageDigest.getInstance(defaultHashMethod);
			byte[] arr = toHash.getBytes("UTF-8");
			digest.update(arr, 0, arr.length);
			byte[] hash = digest.digest();
			BigInteger bigInt = new BigInteger(1, hash);
			return bigInt.toString(16);
		} catch (NoSuchAlgorithmException e) {
			// Should never happen!
			throw new RuntimeException("The hash method " + defaultHashMethod
					+ " could not be instanciated");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	public String getUser() {
		return user;
	}

	public boolean matchesPassword(String pass) {
		return passwordWithChallenge.equals(withChallenge(pass));
	}

	/**
	 * Serves both challenge-password method codes; the caller has already read the code.
	 */
	public static AuthData parseStream(DataInputStream is, long challenge) throws IOException {
		AuthDataUserPasswordChallenge data = new AuthDataUserPasswordChallenge();
		data.user = LabnoteUtil.readStringN(is, 100);
		data.passwordWithChallenge = LabnoteUtil.readStringN(is, 100);
		data.challenge = challenge;
		return data;
	}

	public AuthMethod getMethod() {
		return AuthMethod.USERCHALLENGEPASSWORD;
	}
}
