/*
 * Runs a natural query against the client's base table manager itself and sends the result back to
 * the requesting connection as a query answer.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.messages.MessageLimsNaturalQueryRequest;
import org.pelretra.labnote.messages.MessageLimsQueryAnswer;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

public class MessageHandlerLimsNaturalQueryRequest extends MessageHandler<MessageLimsNaturalQueryRequest> {

	@Override
	protected void handle(Client client, Server server, ServerToClientConnection conn, MessageLimsNaturalQueryRequest msg) throws IOException {
		MessageLimsQueryAnswer answer = new MessageLimsQueryAnswer();
		// Unlike the column query, the request gets the whole manager rather than its local
		// indexer, and whatever the query returns becomes the answer's content.
		answer.setMessage(msg.query(LimsTableManagerBase.getBaseInstance(client)));
		answer.setIsResponseTo(msg);
		conn.sendToClient(answer);
	}

}
