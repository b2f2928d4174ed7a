package org.pelretra.labnote.server.authservice;

import java.util.Collection;
import java.util.Set;

import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Element;

/**
 * Interface for a class that implements user authentication to the server.
 * An authentication service may support one or more authentication methods.
 * This is specified via getSupportedAuthmethods. If no methods are supported,
 * a client will be unable to authenticate against the server.
 *
 */
public interface AuthenticationService {
	
	/**
	 * Method returns a set of supported authentication methods of this authentication service.
	 * @return a Set of supported authentication methods
	 */
	Set<AuthMethod> getSupportedAuthmethods();

	/**
	 * Tries to authenticate a client. Returns whether successful
	 * @param conn Connection to be authenticated as.
	 * @param o Authentication data.
	 * @return String to send to the user to indicate error, or null if success.
	 */
	String tryAuthenticate(ServerToClientConnection conn, AuthData o);
	
	/**
	 * Inits the authentication service, using the configNode as configuration.
	 * @param server The server to use account data of.
	 * @param configNode Anything in the XML snippet 
	 * <labnote>(...)<accounts>(..)<configNode>(...)</configNode></accounts>(..)</labnote>
	 * is required to be valid XML by the XML scheme and is passed here as JDOM2 Element.
	 */
	void initAuthenticationService(Server server, Element configNode);
	
	
	/**
	 * @return A collection of role names that can be used to login to the accounts.
	 */
	Collection<RoleID> getRoles();

}
