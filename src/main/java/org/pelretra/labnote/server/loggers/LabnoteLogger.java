/*
 * Receives one callback per client event the server tracks: connection lifecycle, blob transfer,
 * queries, profile transfer, deletion and permission changes. The message handlers in this
 * document loop over server.loggers and call the matching method after the access check passes and
 * before acting on the request.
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

public interface LabnoteLogger {
	
	/**
	 * Gives the logger its section of the server's XML configuration.
	 */
	public void initLogger(Server server, Element configSection);
	
	public void clientConnected(ServerToClientConnection conn);
	public void clientDisconnected(ServerToClientConnection conn);
	public void clientHandshaked(ServerToClientConnection conn);
	public void clientDownloadBlob(ServerToClientConnection conn, DocumentID docid, BlobID rid);
	public void clientUploadBlob(ServerToClientConnection conn, DocumentID docid, BlobID rid);
	public void clientQuery(ServerToClientConnection conn, DocumentQuery query);
	public void clientUploadProfile(ServerToClientConnection conn, MessageProfileUpdate msg);
	public void clientDownloadProfile(ServerToClientConnection conn, MessageProfileDownloadRequest msg);
	public void clientDeleteDocument(ServerToClientConnection conn, DocumentID id);
	public void clientSetDocumentPermission(ServerToClientConnection conn, MessageSetDocumentPermissions msg);
	public void clientSetRolePermission(ServerToClientConnection conn, MessageSetRolePermissions msg);
	
}
