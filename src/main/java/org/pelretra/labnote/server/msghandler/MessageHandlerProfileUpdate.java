/*
 * Stores an author profile uploaded by a client once the access policy allows it, after logging
 * the upload with every logger. No answer message is sent on success; a refused upload throws
 * PermissionDeniedException.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.pelretra.labnote.server.loggers.LabnoteLogger;

public class MessageHandlerProfileUpdate extends MessageHandler<MessageProfileUpdate> {


	@Override
	protected void handle(Client client, Server server, ServerToClientConnection conn, MessageProfileUpdate msg) throws IOException {
		
		if (server.accessPolicy.allowProfileUpload(conn, msg)) {

			for (LabnoteLogger logger : server.loggers) {
				logger.clientUploadProfile(conn, msg);
			}
			
			AuthorProfile prof = msg.getProfile();
			
			// Passes the profile taken from the message straight to the author storage.
			client.authorStorage.updateAuthor(prof);
		} else {
			throw new PermissionDeniedException();
		}
	}

}
