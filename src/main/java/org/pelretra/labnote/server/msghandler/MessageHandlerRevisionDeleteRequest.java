/*
 * Deletes selected revisions of one document after the access policy grants delete rights on that
 * document. Each revision listed in the message is removed from storage, then the client is told
 * that its document list changed, and a MessageOK answers the request; a refused request throws
 * PermissionDeniedException.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.messages.MessageDocumentRevisionDeleteRequest;
import org.pelretra.labnote.messages.MessageOK;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.pelretra.labnote.server.loggers.LabnoteLogger;

public class MessageHandlerRevisionDeleteRequest extends MessageHandler<MessageDocumentRevisionDeleteRequest> {

	@Override
	protected void handle(Client client, Server server,
			ServerToClientConnection conn, MessageDocumentRevisionDeleteRequest msg) throws IOException {
		// Uses the same whole-document delete check as a full document deletion.
		if (server.accessPolicy.allowDelete(conn, msg.getDocumentID())) {
			
			// Recorded through clientDeleteDocument, so in the logs it looks the same as deleting
			// the whole document.
			for (LabnoteLogger logger : server.loggers) {
				logger.clientDeleteDocument(conn, msg.getDocumentID());
			}
			
			for (BlobID rev : msg.getRevs()) {
				client.storage.deleteRevision(msg.getDocumentID(), rev);
			}
			// Fired once, after every listed revision has been removed.
			client.signalDocumentListChanged();
			
			MessageOK answer = new MessageOK();
			answer.setIsResponseTo(msg);
			conn.sendToClient(answer);
		} else {
			throw new PermissionDeniedException();
		}
	}

}
