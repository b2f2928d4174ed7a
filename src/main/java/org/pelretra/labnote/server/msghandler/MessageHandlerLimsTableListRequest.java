/*
 * Sends the requesting connection the table declarations held by the local indexer of the client's
 * base table manager, as the reply to its table list request.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.messages.MessageLimsTableListAnswer;
import org.pelretra.labnote.messages.MessageLimsTableListRequest;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

public class MessageHandlerLimsTableListRequest extends MessageHandler<MessageLimsTableListRequest> {

	@Override
	protected void handle(Client client, Server server, ServerToClientConnection conn, MessageLimsTableListRequest msg) throws IOException {
		MessageLimsTableListAnswer answer = new MessageLimsTableListAnswer();
		// No field of the request is read; every declaration the indexer returns goes into the
		// answer.
		answer.setMessage(LimsTableManagerBase.getBaseInstance(client).getLocalIndexer().getTableDeclarations());
		answer.setIsResponseTo(msg);
		conn.sendToClient(answer);
	}

}
