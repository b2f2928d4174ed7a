/*
 * Names the login methods as single-bit codes, packs sets of them into one int and back, and sends
 * an incoming credentials message to the matching parser.
 */
package org.pelretra.labnote.messages.auth;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public enum AuthMethod {
	USERCHALLENGEPASSWORD(1), USERPLAINPASSWORD(2), CRYPTOKEY(4), CHALLENGEPASSWORD(8);

	private final int val;

	AuthMethod(int x) {
		this.val = x;
	}

	/**
	 * ORs the bits together, so {USERCHALLENGEPASSWORD, CRYPTOKEY} gives 1|4 = 5; an empty set
	 * gives 0.
	 */
	public static int encodeAsInt(Set<AuthMethod> ids) {
		int tot = 0;
		for (AuthMethod m : ids) {
			tot |= m.val;
		}
		return tot;
	}

	/**
	 * Tests each of the four bits and ignores higher ones, so 21 (16+4+1) decodes to
	 * USERCHALLENGEPASSWORD and CRYPTOKEY.
	 */
	public static Set<AuthMethod> decodeFromInt(int v) {
		HashSet<AuthMethod> set = new HashSet<AuthMethod>();
		if ((v & AuthMethod.USERCHALLENGEPASSWORD.val) != 0)
			set.add(AuthMethod.USERCHALLENGEPASSWORD);
		if ((v & AuthMethod.USERPLAINPASSWORD.val) != 0)
			set.add(AuthMethod.USERPLAINPASSWORD);
		if ((v & AuthMethod.CRYPTOKEY.val) != 0)
			set.add(AuthMethod.CRYPTOKEY);
		if ((v & AuthMethod.CHALLENGEPASSWORD.val) != 0)
			set.add(AuthMethod.CHALLENGEPASSWORD);
		return set;
	}

	/**
	 * Reads one code and needs an exact match, so a combined value such as 5 throws; the chosen
	 * parser then reads the rest of the message.
	 */
	public static AuthData parseNetworkStream(DataInputStream is, long challenge) throws IOException {
		int type = is.readInt();
		if (type == AuthMethod.USERCHALLENGEPASSWORD.val
				|| type == AuthMethod.CHALLENGEPASSWORD.val) {
			return AuthDataUserPasswordChallenge.parseStream(is, challenge);
		} else if (type == AuthMethod.USERPLAINPASSWORD.val) {
			return AuthDataUserPasswordPlain.parseStream(is, challenge);
		} else if (type == AuthMethod.CRYPTOKEY.val) {
			return AuthDataCrypto.parseStream(is, challenge);
		} else
			throw new IOException("Failure parsing auth information");
	}

	public int getInt() {
		return val;
	}
}
