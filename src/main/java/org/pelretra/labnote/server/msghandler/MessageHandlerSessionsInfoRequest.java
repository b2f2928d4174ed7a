/*
 * Gives an admin connection a list of session information for every connection the server holds.
 * Non-admin callers get PermissionDeniedException; for admins the list is built, wrapped in a
 * MessageSessionsInfoAnswer and sent back as the response to the request.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;
import java.util.LinkedList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.messages.MessageSessionsInfoAnswer;
import org.pelretra.labnote.messages.MessageSessionsInfoRequest;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.pelretra.labnote.server.SessionInfo;

public class MessageHandlerSessionsInfoRequest extends MessageHandler<MessageSessionsInfoRequest> {

	@Override
	protected void handle(Client client, Server server, ServerToClientConnection conn, MessageSessionsInfoRequest msg) throws IOException {

		// Only admins may see the sessions, because the answer exposes details of every connected
		// client.
		if (server.accessPolicy.isAdmin(conn)) {
			LinkedList<SessionInfo> list = new LinkedList<SessionInfo>();
			// Includes the asking connection itself, since it is one of the server's connections.
			for (ServerToClientConnection c : server.getConnections()) {
				list.add(c.getSessionInfo());
			}
			
			MessageSessionsInfoAnswer answer = new MessageSessionsInfoAnswer();
			answer.setMessage(list);
			answer.setIsResponseTo(msg);
			conn.sendToClient(answer);
		} else {
			throw new PermissionDeniedException();
		}
	}

}
