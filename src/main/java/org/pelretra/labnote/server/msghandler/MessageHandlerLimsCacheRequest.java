/*
 * Answers a client's request for one LIMS table's cache. The table named in the request is looked
 * up through the client's base table manager, and its answer message is sent back on the same
 * connection.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.messages.MessageLimsCacheAnswer;
import org.pelretra.labnote.messages.MessageLimsCacheRequest;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

public class MessageHandlerLimsCacheRequest extends MessageHandler<MessageLimsCacheRequest> {

	@Override
	protected void handle(Client client, Server server, ServerToClientConnection conn, MessageLimsCacheRequest msg) throws IOException {
		MessageLimsCacheAnswer answer = LimsTableManagerBase.getBaseInstance(client).getTableCache(msg.getTable());
		// The answer comes ready-made from the manager; only the reply link to msg is added,
		// before sending.
		answer.setIsResponseTo(msg);
		conn.sendToClient(answer);
	}

}
