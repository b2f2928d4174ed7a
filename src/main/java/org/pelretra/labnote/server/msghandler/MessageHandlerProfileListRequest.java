/*
 * Answers a profile list request with the author IDs from the client's author storage. The answer
 * is sent back as a reply on the same connection.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.messages.MessageProfileListAnswer;
import org.pelretra.labnote.messages.MessageProfileListRequest;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

public class MessageHandlerProfileListRequest extends MessageHandler<MessageProfileListRequest> {

	@Override
	protected void handle(Client client, Server server, ServerToClientConnection conn, MessageProfileListRequest msg) throws IOException {
		MessageProfileListAnswer answer = new MessageProfileListAnswer();
		// No field of the request is read; every author ID the storage returns is listed.
		answer.setMessage(client.authorStorage.getAuthorIDs());
		answer.setIsResponseTo(msg);
		conn.sendToClient(answer);
	}

}
