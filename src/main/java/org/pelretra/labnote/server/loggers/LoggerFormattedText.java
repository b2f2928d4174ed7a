/*
 * Turns each logging callback into a short human-readable line and passes it, with the connection,
 * to an abstract println that subclasses implement. Each event builds its text from fields of its
 * arguments, so subclasses only decide where the text goes and how the connection is shown.
 */
package org.pelretra.labnote.server.loggers;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.messages.MessageProfileDownloadRequest;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.messages.MessageSetDocumentPermissions;
import org.pelretra.labnote.messages.MessageSetRolePermissions;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Element;

public abstract class LoggerFormattedText implements LabnoteLogger {

	/**
	 * Receives every formatted event line; the connection is passed along so an implementation can
	 * add its own prefix.
	 */
	protected abstract void println(ServerToClientConnection conn, String text);
	
	/**
	 * Does nothing here, so subclasses that need configuration override it and call super.
	 */
	public void initLogger(Server server, Element configSection) {
		
	}

	public void clientConnected(ServerToClientConnection conn) {
		println(conn, "Connected");
		
	}

	public void clientDisconnected(ServerToClientConnection conn) {
		println(conn, "Disconnected");
	}
	
	public void clientHandshaked(ServerToClientConnection conn) {
		// Logs the roles held at handshake time, which include any "u:" role added by a successful
		// password check.
		println(conn, "Handshaked, client:" + conn.getClientVersionString() + ", roles: " + conn.roles);
	}

	public void clientDownloadBlob(ServerToClientConnection conn,
			DocumentID docid, BlobID rid) {
		
		println(conn, "Downloading blob "+docid+" : "+rid);
	}

	public void clientUploadBlob(ServerToClientConnection conn,
			DocumentID docid, BlobID rid) {
		println(conn, "Uploading blob "+docid+" : "+rid);
	}

	public void clientQuery(ServerToClientConnection conn,
			DocumentQuery query) {
		println(conn, "Querying for documents: "+query);
	}

	public void clientUploadProfile(ServerToClientConnection conn, MessageProfileUpdate msg) {
		// Reads authorID from the profile inside the update message, so a message without a
		// profile would fail here.
		println(conn, "Uploading profile "+msg.getProfile().authorID);
		
	}

	public void clientDownloadProfile(ServerToClientConnection conn, MessageProfileDownloadRequest msg) {
		println(conn, "Download profile "+msg.getAuthorID());
		
	}

	public void clientDeleteDocument(ServerToClientConnection conn,
			DocumentID id) {

		println(conn, "Delete document "+id);
	}

	@Override
	public void clientSetDocumentPermission(ServerToClientConnection conn,
			MessageSetDocumentPermissions msg) {
		println(conn, "Set document permission for "+msg.getDocumentID());
	}

	@Override
	public void clientSetRolePermission(ServerToClientConnection conn,
			MessageSetRolePermissions msg) {
		println(conn, "Set role permission for "+msg.roleID);
		
	}
}
