/*
 * Handles a client's request to delete a whole document. Once the access policy allows it, the
 * deletion is logged to every logger, the document is removed from local storage, and a MessageOK
 * tied to the request is sent back; otherwise PermissionDeniedException is thrown.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.messages.MessageDocumentDeleteRequest;
import org.pelretra.labnote.messages.MessageOK;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.pelretra.labnote.server.loggers.LabnoteLogger;

public class MessageHandlerDocumentDeleteRequest extends MessageHandler<MessageDocumentDeleteRequest> {

	@Override
	protected void handle(Client client, Server server,
			ServerToClientConnection conn, MessageDocumentDeleteRequest msg) throws IOException {
		
		// The document id from the message is checked against the caller's connection before
		// anything is logged or removed.
		if (server.accessPolicy.allowDelete(conn, msg.getDocumentID())) {
			
			for (LabnoteLogger logger : server.loggers) {
				logger.clientDeleteDocument(conn, msg.getDocumentID());
			}
			
			client.removeDocumentLocally(msg.getDocumentID());
			
			MessageOK answer = new MessageOK();
			// Links the OK to the request so the client can match the answer to what it sent.
			answer.setIsResponseTo(msg);
			conn.sendToClient(answer);
		} else {
			throw new PermissionDeniedException();
		}
	}

}
