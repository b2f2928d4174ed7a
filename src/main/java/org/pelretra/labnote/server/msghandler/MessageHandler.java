package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.messages.Message;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

/**
 * Handles one type of message arriving at the server. Handlers are registered in
 * MessageHandlerRegistry under the class of message they take.
 */
public abstract class MessageHandler<T extends Message> {

	protected abstract void handle(Client client, Server server, ServerToClientConnection conn, T msg) throws IOException;

	/** Called by the registry, which has checked that msg is of the handled class */
	@SuppressWarnings("unchecked")
	void handleMessage(Client client, Server server, ServerToClientConnection conn, Message msg) throws IOException {
		handle(client, server, conn, (T)msg);
	}
}
