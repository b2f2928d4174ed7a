/*
 * Grants every check unconditionally: each allow and visibility method returns true, and isAdmin
 * reports every connection as an admin. The server reference is kept only to list notifications,
 * and the full list goes to every connection. createDocumentPermissions returns null, which the
 * interface permits, so callers must cope with having no initial permission message.
 */
package org.pelretra.labnote.server.accesspolicy;

import java.io.IOException;
import java.util.Collection;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.messages.MessageProfileDownloadRequest;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.messages.MessageSetDocumentPermissions;
import org.pelretra.labnote.messages.MessageSetRolePermissions;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Element;

/**
 * Permits all operations to everyone.
 *
 */
public class AccessPolicyFull implements LabnoteAccessPolicy {
	/**
	 * Set by initAccessPolicy. getNotificationsForConnection dereferences it, so init must come
	 * first.
	 */
	Server server;

	/**
	 * The subPolicy and configNode arguments are ignored.
	 */
	@Override
	public void initAccessPolicy(Server server, LabnoteAccessPolicy subPolicy, Element configNode) {
		this.server = server;
	}

	@Override
	public boolean allowUpload(ServerToClientConnection conn, LabstoryDocument doc) {
		return true;
	}

	@Override
	public boolean allowUpload(ServerToClientConnection conn, DocumentID documentID) {
		return true;
	}

	@Override
	public boolean allowDelete(ServerToClientConnection conn, DocumentID documentID) {
		return true;
	}

	@Override
	public boolean allowDownload(ServerToClientConnection conn, DocumentID documentID) {
		return true;
	}

	@Override
	public Collection<NotificationID> getNotificationsForConnection(ServerToClientConnection conn) {
		return server.client.notificationStorage.getAllIDs();
	}

	@Override
	public boolean isAdmin(ServerToClientConnection conn) {
		// Because this returns true, any caller that falls back on isAdmin treats every connection
		// as privileged.
		return true;
	}
	
	@Override
	public boolean allowProfileDownload(ServerToClientConnection conn, MessageProfileDownloadRequest msg) {
		return true;
	}
	
	@Override
	public boolean allowProfileUpload(ServerToClientConnection conn, MessageProfileUpdate msg) {
		return true;
	}

	@Override
	public boolean isDocumentVisible(ServerToClientConnection conn, DocumentID documentID) throws IOException {
		return true;
	}

	@Override
	public boolean allowDocumentPermissionChange(ServerToClientConnection conn, MessageSetDocumentPermissions op) throws IOException {
		return true;
	}

	@Override
	public boolean allowRolePermissionChange(ServerToClientConnection conn, MessageSetRolePermissions msg) throws IOException {
		return true;
	}
	
	/**
	 * Returning null means no initial permissions are created for a new document under this
	 * policy.
	 */
	@Override
	public MessageSetDocumentPermissions createDocumentPermissions(ServerToClientConnection conn, DocumentID documentID) throws IOException {
		// TODO return something if we ever need to support permissions in this access policy
		return null;
	}


}
