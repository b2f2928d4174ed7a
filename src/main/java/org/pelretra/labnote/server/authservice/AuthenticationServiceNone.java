package org.pelretra.labnote.server.authservice;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Element;

/**
 * An AuthenticationService that forbids any kind of authentication.
 * Useful together with AuthenticationServiceOr to only offer a subset of
 * the other authentication methods.
 *
 */
public class AuthenticationServiceNone implements AuthenticationService {

	@Override
	public void initAuthenticationService(Server server, Element e) {
	}
	
	@Override
	public Set<AuthMethod> getSupportedAuthmethods() {
		return new TreeSet<AuthMethod>();
	}
	
	@Override
	public String tryAuthenticate(ServerToClientConnection conn, AuthData o) {
		return "BADPASSWORD";
	}

	@Override
	public Collection<RoleID> getRoles() {
		return new LinkedList<>();
	}
}
