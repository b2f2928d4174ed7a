/*
 * Replies to a request with the table last-updated data held by the local indexer of the client's
 * base table manager. The answer goes back on the same connection.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.messages.MessageLimsTableLastUpdatedAnswer;
import org.pelretra.labnote.messages.MessageLimsTableLastUpdatedRequest;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

public class MessageHandlerLimsTableLastUpdatedRequest extends MessageHandler<MessageLimsTableLastUpdatedRequest> {

	@Override
	protected void handle(Client client, Server server, ServerToClientConnection conn, MessageLimsTableLastUpdatedRequest msg) throws IOException {
		MessageLimsTableLastUpdatedAnswer answer = new MessageLimsTableLastUpdatedAnswer();
		// No field of the request is read here; the indexer's whole last-updated result is sent.
		answer.setMessage(LimsTableManagerBase.getBaseInstance(client).getLocalIndexer().getTableLastUpdated());
		// Links the answer to msg so it goes out as the reply rather than a plain pushed message.
		answer.setIsResponseTo(msg);
		conn.sendToClient(answer);
	}

}
