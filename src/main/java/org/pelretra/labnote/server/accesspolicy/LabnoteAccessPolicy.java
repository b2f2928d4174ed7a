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
 * All Labnote modules that shall check if some access is permitted should use a
 * LabnoteAccessPolicy.
 * This makes it possible to change between different policies.
 */
public interface LabnoteAccessPolicy {
	
	/**
	 * Initialize the access policy.
	 * @param server The server the access policy shall be used for.
	 * @param subPolicy A policy that handles things not handled in this policy. Specify null if not desired.
	 * @param configNode The config node from the XML configuration of the server.
	 */
	public void initAccessPolicy(Server server, LabnoteAccessPolicy subPolicy, Element configNode);
	
	/**
	 * Checks if a document upload should be allowed.
	 * @param conn The connection with access.
	 * @param doc The document.
	 * @return True if allowed, false otherwise.
	 * @throws IOException 
	 */
	boolean allowUpload(ServerToClientConnection conn, LabstoryDocument doc) throws IOException;

	/**
	 * See method above, but for documents IDs only.
	 * @param conn The connection with access.
	 * @param documentID The ID of the document to be uploaded.
	 * @return True if allowed, false otherwise.
	 * @throws IOException 
	 */
	boolean allowUpload(ServerToClientConnection conn, DocumentID documentID) throws IOException;
	
	/**
	 * Checks if a certain document download should be allowed.
	 * @param conn The connection with access.
	 * @param documentID The ID of the document to be downloaded.
	 * @return True if allowed, false otherwise.
	 * @throws IOException 
	 */
	boolean allowDownload(ServerToClientConnection conn, DocumentID documentID) throws IOException;

	/**
	 * Checks if a certain document deletion should be allowed.
	 * @param conn The connection with access.
	 * @param documentID The ID of the document to be deleted.
	 * @return True if allowed, false otherwise.
	 * @throws IOException 
	 */
	boolean allowDelete(ServerToClientConnection conn, DocumentID documentID) throws IOException;

	/**
	 * Gets a list of notifications a connection should be notified about.
	 * @param conn The connection with access.
	 * @return A list of notification IDs.
	 * @throws IOException 
	 */
	Collection<NotificationID> getNotificationsForConnection(ServerToClientConnection conn) throws IOException;

	/**
	 * Checks if conn contains the permanent PermissionBit RolePermission.ADMIN.
	 * @param conn The ServerToClientConnection to be checked
	 * @return true if the ServerToClientConnection is an admin, false otherwise
	 * @throws IOException 
	 */
	boolean isAdmin(ServerToClientConnection conn) throws IOException;

	/**
	 * Checks if a user is allowed to download an AuthorProfile. 
	 * @param conn The connection trying to download an AuthorProfile
	 * @param msg The AuthorProfile download request message 
	 * @return True if allowed, false otherwise
	 * @throws IOException 
	 */
	boolean allowProfileDownload(ServerToClientConnection conn, MessageProfileDownloadRequest msg) throws IOException;

	/**
	 * Checks if a user is allowed to upload an AuthorProfile.
	 * @param conn The connection trying to upload an AuthorProfile
	 * @param msg The AuthorProfileMessage 
	 * @return True if allowed, false otherwise
	 * @throws IOException 
	 */
	boolean allowProfileUpload(ServerToClientConnection conn, MessageProfileUpdate msg) throws IOException;

	/**
	 * Checks if a connection can see if a document is visible.
	 * @param conn The connection with access.
	 * @param documentID The ID of the document to be checked.
	 * @return True if allowed, false otherwise.
	 * @throws IOException 
	 */
	boolean isDocumentVisible(ServerToClientConnection conn, DocumentID documentID) throws IOException;

	/**
	 * Checks if the connection can change permissions of a certain document
	 * @param conn The connection with access.
	 * @param msg The MessageSetDocumentPermissions message acting on the requested document, should only contain additional permissions
	 * @return True if allowed, false otherwise.
	 * @throws IOException 
	 */
	boolean allowDocumentPermissionChange(ServerToClientConnection conn, MessageSetDocumentPermissions msg) throws IOException;
	
	/**
	 * Checks if the connection can change permissions of a certain role
	 * @param conn The connection with access.
	 * @param msg The MesageSetRolePermissions message acting on the requested role, should only contain additional permissions
	 * @return True if allowed, false otherwise.
	 * @throws IOException 
	 */
	boolean allowRolePermissionChange(ServerToClientConnection conn, MessageSetRolePermissions msg) throws IOException;

	/**
	 * Asks the access policy to create an initial MessageSetDocumentPermissions message for a given document.
	 * The action may be NULL.
	 * It is assumed that the connection invoking the method has FULLEDIT permission for that document,
	 * but this may not be checked.
	 * @param conn The connection with access.
	 * @param documentID The document ID
	 * @return MessageSetDocumentPermissions action or null
	 * @throws IOException 
	 */
	MessageSetDocumentPermissions createDocumentPermissions(ServerToClientConnection conn, DocumentID documentID) throws IOException;


}
