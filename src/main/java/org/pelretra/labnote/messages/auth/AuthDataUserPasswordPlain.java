package org.pelretra.labnote.messages.auth;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.LabnoteUtil;

/**
 * User name and password sent as they are, for services that must pass the password on
 * (such as an LDAP bind). Only to be used over an encrypted connection.
 */
public class AuthDataUserPasswordPlain implements AuthData, Serializable {
	private String user;
	private String password;

	public void writeNetworkStream(DataOutputStream os) throws IOException {
		os.writeInt(AuthMethod.USERPLAINPASSWORD.getInt());
		LabnoteUtil.writeStringN(os, user, 100);
		LabnoteUtil.writeStringN(os, password, 100);
	}

	public void setUserPass(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	/** The plain password needs no challenge; it is taken for the same signature as the other methods. */
	public static AuthData parseStream(DataInputStream is, long challenge) throws IOException {
		AuthDataUserPasswordPlain data = new AuthDataUserPasswordPlain();
		data.user = LabnoteUtil.readStringN(is, 100);
		data.password = LabnoteUtil.readStringN(is, 100);
		return data;
	}

	public AuthMethod getMethod() {
		return AuthMethod.USERPLAINPASSWORD;
	}
}
