/*
 * Runs a column query against the local indexer of the client's base table manager and sends the
 * result back on the requesting connection as a query answer.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.messages.MessageLimsColumnQueryRequest;
import org.pelretra.labnote.messages.MessageLimsQueryAnswer;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

public class MessageHandlerLimsColumnQueryRequest extends MessageHandler<MessageLimsColumnQueryRequest> {

	@Override
	protected void handle(Client client, Server server, ServerToClientConnection conn, MessageLimsColumnQueryRequest msg) throws IOException {
		MessageLimsQueryAnswer answer = new MessageLimsQueryAnswer();
		// The request runs its own query against the local indexer it is given; the natural-query
		// handler passes the whole manager instead.
		answer.setMessage(msg.query(LimsTableManagerBase.getBaseInstance(client).getLocalIndexer()));
		// Links the answer to msg as its reply before it is sent.
		answer.setIsResponseTo(msg);
		conn.sendToClient(answer);
	}

}
