/*
 * Combines child authentication services built from the children of the config element. It offers
 * the union of their methods and accepts a login if any child accepts it. Children are kept in
 * config order, which is also the order in which tryAuthenticate tries them.
 */
package org.pelretra.labnote.server.authservice;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerConfig;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Element;

/**
 * Class that combines other AuthenticationServices.
 * The authentication succeeds if one of the included authentication services
 * supports the requested authentication type and its tryAuthenticate succeeds.
 *
 */
public class AuthenticationServiceOr implements AuthenticationService {
	private LinkedList<AuthenticationService> methods = new LinkedList<>();

	@Override
	public void initAuthenticationService(Server server, Element e) {
		// A failure to build any child aborts initialisation with a RuntimeException.
		for (Element sub:e.getChildren()){
			try{
				AuthenticationService s = ServerConfig.instanciateAuthenticationService(server, sub);
				methods.add(s);
			} catch(Exception ex){ 
				ex.printStackTrace();
				throw new RuntimeException("Failed to instanciate, "+ex.getMessage());
			}
		}

	}

	@Override
	public Set<AuthMethod> getSupportedAuthmethods() {
		TreeSet<AuthMethod> meth = new TreeSet<>();
		for (AuthenticationService s:methods) meth.addAll(s.getSupportedAuthmethods());
		return meth;
	}
	
	@Override
	public String tryAuthenticate(ServerToClientConnection conn, AuthData o) {
		// Only children that list the requested method are asked, and the first null reply wins.
		// Their own error strings are discarded in favour of BADPASSWORD. Example: with a crypto
		// child and an LDAP child, plain-password data skips the crypto one.
		for (AuthenticationService s:methods){
			if (s.getSupportedAuthmethods().contains(o.getMethod())){
				String reply = s.tryAuthenticate(conn, o);
				if (reply == null) return null;
			}
		}
		return "BADPASSWORD";
	}

	@Override
	public Collection<RoleID> getRoles() {
		LinkedList<RoleID> roles = new LinkedList<>();
		// Roles are concatenated, so a role offered by two children appears twice.
		for (AuthenticationService s:methods){
			roles.addAll(s.getRoles());
		}
		return roles;
	}

}
