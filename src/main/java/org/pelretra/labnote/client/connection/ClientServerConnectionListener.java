/*
 * Connects a client-to-server connection back to the client. Password requests go to the client's
 * callback. Notification messages either update the client or trigger a fresh notification request
 * on the same connection. A broken connection disconnects the client with an IOException. IO
 * failures while handling messages are passed to the client's background error reporting rather
 * than thrown.
 */
package org.pelretra.labnote.client.connection;

import java.io.IOException;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.messages.Message;
import org.pelretra.labnote.messages.MessageNotificationShouldUpdate;
import org.pelretra.labnote.messages.MessageNotificationUpdate;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthMethod;

public class ClientServerConnectionListener implements ClientToServerConnection.Listener {

	
	public ClientServerConnectionListener(Client client) {
		this.client = client;
	}
	private final Client client; 
	
	public AuthData fillPassword(ClientToServerConnection conn, Set<AuthMethod> availableMethods, long challenge) {
		return client.clientCallback.fillPassword(conn, availableMethods, challenge);
	}
	
	
	/** Handles an incoming message. */
	public void incomingMessage(ClientToServerConnection conn, Message msg) {
		// Only the two notification message types are acted on. Any other type is printed as
		// unhandled.
		if (msg instanceof MessageNotificationUpdate) {
			try {
				client.updateNotifications((MessageNotificationUpdate)msg);
			} catch (IOException e1) {
				client.backgroundError("Could not send notification update to server", e1);
			}				    		
		}
		else if (msg instanceof MessageNotificationShouldUpdate) {
			try {
				conn.updateNotificationsRequest(client);
			} catch (IOException e) {
				client.backgroundError("Failed to request notifications", e);
			}
		}
		else
			System.out.println("unhandled message, "+msg);
		// Runs for every message, so handled messages are printed too.
		System.out.println("got msg from server "+msg);
	}
	
	
	/** Called if connection broke. */
	public void connectionFailed() {
		// The client receives a generic IOException because no cause is passed to this callback.
		client.disconnect(new IOException("Connection error"));
	}


}
