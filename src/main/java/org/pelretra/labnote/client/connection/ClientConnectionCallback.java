package org.pelretra.labnote.client.connection;

import java.util.Set;

import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthMethod;

/**
 * Supplies the authentication data when a server asks for it while connecting.
 */
public interface ClientConnectionCallback {
	/**
	 * @param methods the methods the server accepts
	 * @param challenge the server's challenge, to be used by the challenge methods
	 * @return the authentication data, or null to give up connecting
	 */
	public AuthData fillPassword(ClientToServerConnection conn, Set<AuthMethod> methods, long challenge);
}
