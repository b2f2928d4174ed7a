/*
 * Authenticates a connection by checking a signature carried in crypto auth data against the
 * author records the server holds. On success the connection is tagged with a role named after
 * that author. The role list mirrors the author store, with one role per stored author ID.
 * initAuthenticationService must set the server before either call.
 */
package org.pelretra.labnote.server.authservice;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthDataCrypto;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Element;

/**
 * An AuthenticationService that use cryptographic keys for authentication.
 *
 */
public class AuthenticationServiceCrypto implements AuthenticationService {
	private Server server;

	@Override
	public void initAuthenticationService(Server server, Element e) {
		this.server = server;
	}
	
	@Override
	public Set<AuthMethod> getSupportedAuthmethods() {
		// An immutable single-element set that contains only CRYPTOKEY.
		return Collections.singletonMap(AuthMethod.CRYPTOKEY, (Void)null).keySet();
	}
	
	@Override
	public String tryAuthenticate(ServerToClientConnection conn, AuthData o) {
		if (o instanceof AuthDataCrypto){
			AuthDataCrypto auth = (AuthDataCrypto) o;
			try {
				// Success adds the user's role to the connection. An IOException during
				// verification gets the same reply as a bad signature.
				if (auth.verifySignature(server.client)){
					conn.roles.add(new RoleID(auth.user));
					return null;
				} else return "User signature does not match public key or user does not exist";
			} catch (IOException e) { return "User signature does not match public key or user does not exist"; }
		} 
		// Any other kind of auth data is rejected without touching the connection.
		return "LOGINERROR";
	}

	@Override
	public Collection<RoleID> getRoles() {
		LinkedList<RoleID> roles = new LinkedList<>();
		
		for (AuthorID id:server.client.authorStorage.getAuthorIDs()){
			RoleID r = new RoleID(id);
			roles.add(r);
		}
		
		return roles;
	}
	
}
