/*
 * Common shape of login credentials: each kind reports its method and writes itself to a stream.
 */
package org.pelretra.labnote.messages.auth;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Authentication data
 */
public interface AuthData {
	public void writeNetworkStream(DataOutputStream os) throws IOException;

	public AuthMethod getMethod();
}
