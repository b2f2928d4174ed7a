/*
 * Answers a request for an author's profile by sending back a MessageProfileUpdate filled from the
 * server's author storage. The access policy is checked first, then each logger records the
 * download, and the reply is marked as the response to the request; a refused request throws
 * PermissionDeniedException.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.messages.MessageProfileDownloadRequest;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.messages.ProfileUploadSettings;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.pelretra.labnote.server.loggers.LabnoteLogger;

public class MessageHandlerProfileDownloadRequest extends MessageHandler<MessageProfileDownloadRequest> {

	@Override
	protected void handle(Client client, Server server, ServerToClientConnection conn, MessageProfileDownloadRequest msg) throws IOException {
		if (server.accessPolicy.allowProfileDownload(conn, msg)) {
			
			for (LabnoteLogger logger : server.loggers) {
				logger.clientDownloadProfile(conn, msg);
			}
			
			// All three settings are switched on, so the reply carries favourites, the public key
			// and the private key of the stored profile.
			ProfileUploadSettings s = new ProfileUploadSettings();
			s.favourites = true;
			s.publicKey = true;
			s.privateKey = true;
			
			MessageProfileUpdate answer = new MessageProfileUpdate();
			// Looks up the profile by the author id given in the request.
			answer.setMessage(client.authorStorage.getProfile(msg.getAuthorID()) , s);
			answer.setIsResponseTo(msg);
			conn.sendToClient(answer);
		} else {
			throw new PermissionDeniedException();
		}
	}

}
