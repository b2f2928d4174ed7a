/*
 * Holds the server-side state around a Client: its name, port listener, loggers, access policy,
 * authentication service and the set of live connections. Connections are added and removed under
 * a lock on that set, and the loggers are told of each change after the lock is released. A
 * shutdown hook set in the constructor closes every listening port and then every connection when
 * the JVM exits.
 */
package org.pelretra.labnote.server;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.server.accesspolicy.AccessPolicyFull;
import org.pelretra.labnote.server.accesspolicy.LabnoteAccessPolicy;
import org.pelretra.labnote.server.authservice.AuthenticationService;
import org.pelretra.labnote.server.authservice.AuthenticationServiceNone;
import org.pelretra.labnote.server.loggers.LabnoteLogger;

public class Server extends Thread {
	public final Client client;
	/** Name given to server */ 
	public String serverName = "Unnamed server";
	
	/** Port listener */
	public ServerPortListener portListener = new ServerPortListener(this);

	/** Loggers */
	public List<LabnoteLogger> loggers = new LinkedList<LabnoteLogger>();

	/** Access policy */
	public LabnoteAccessPolicy accessPolicy = new AccessPolicyFull();
	
	/** Authentication service */
	public AuthenticationService authService = new AuthenticationServiceNone();
	
	/** All registered connections */
	private HashSet<ServerToClientConnection> connections = new HashSet<ServerToClientConnection>();
	
	/**
	 * Its log() appends a timestamp and the connection's roles to servercost.log in the config
	 * directory.
	 */
	public ServerCostCalculator servercost = new ServerCostCalculator();

	public Server(Client client) {
		this.client = client;
		// The default full-access policy is initialised with this server and null for its other
		// two arguments; a config file may later replace it.
		accessPolicy.initAccessPolicy(this, null, null);

		// Ensure that we shutdown cleanly
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				System.out.println("Shutting down server...");
				shutdown();
				System.out.println("Shutdown ok");
			}
		});
	}
	
	public void run() {
		
	}
	
	public void shutdown() {
		// Close all ports
		for (int port: portListener.getOpenPorts()) {
			stopListeningOnPort(port);
		}
		// and the open sessions
		for (ServerToClientConnection c: getConnections()) {
			c.closeConnection();
		}
	}
	
	public AuthenticationService getAuthenticationService() {
		return authService;
	}
	
	public void listenToPort(int port) throws IOException {
		portListener.listenToPort(port);
		System.err.println("Opened port " + port);
	}
	
	private void stopListeningOnPort(int port) {
		portListener.stopListeningOnPort(port);
		System.err.println("Closed port " + port);
	}
	
	public void registerConnection(ServerToClientConnection c) {
		synchronized (connections) {
			connections.add(c);
		}
		
		// Loggers run outside the lock, so a slow logger does not block other threads registering
		// or removing connections.
		for (LabnoteLogger logger: loggers) {
			logger.clientConnected(c);
		}
	}
	
	public void unregisterConnection(ServerToClientConnection c) {
		synchronized (connections) {
			connections.remove(c);
		}
		
		for (LabnoteLogger logger: loggers) {
			logger.clientDisconnected(c);
		}
	}
	
	public Collection<ServerToClientConnection> getConnections() {
		synchronized (connections) {
			// Copy to a new list while holding the lock
			return new LinkedList<ServerToClientConnection>(connections);
		}
	}
	
}
