/*
 * Decides each access request from a stored access control list, looked up through the server's
 * permission store. A connection's rights are the union of those of every role it holds plus the
 * GUEST role. checkRoleBit and checkDocumentBit answer single-bit questions and feed the allow
 * methods, and most of those fall back to isAdmin. Permission changes are limited to bits the
 * caller already holds on the document. initAccessPolicy must run first, because every check reads
 * the server it stores.
 */
package org.pelretra.labnote.server.accesspolicy;

import java.io.IOException;
import java.util.Collection;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.PermissionSet;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.messages.MessageProfileDownloadRequest;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.messages.MessageSetDocumentPermissions;
import org.pelretra.labnote.messages.MessageSetRolePermissions;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Element;

/**
 * An access policy that uses an internal access control list.
 *
 */
public class AccessPolicyACL implements LabnoteAccessPolicy {
	/**
	 * Set by initAccessPolicy. Every other method reaches permissions, storage and notifications
	 * through it, so a check made before init fails with a NullPointerException.
	 */
	private Server server;

	public void initAccessPolicy(Server server, LabnoteAccessPolicy subPolicy, Element configNode) {
		// TODO: support subPolicy
		this.server = server;
	}

	/**
	 * Unions the role-level bits of each role on the connection with those of GUEST, so a
	 * connection with no roles still receives the guest bits.
	 */
	public PermissionSet getPermissionsForRole(ServerToClientConnection conn) {
		PermissionSet bits = new PermissionSet();
		for (RoleID r:conn.roles){
			bits.add(server.client.permissions.collectBitsForRole(r));
		}
		bits.add(server.client.permissions.collectBitsForRole(RoleID.GUEST));

		return bits;
	}
	
	/**
	 * Same union as for roles, but over the bits recorded for this one document. GUEST is again
	 * always included.
	 */
	public PermissionSet getPermissionsForDocument(ServerToClientConnection conn, DocumentID did){
		PermissionSet bits = new PermissionSet();
		for (RoleID r:conn.roles){
			bits.add(server.client.permissions.collectBitsForDocument(did, r));
		}
		bits.add(server.client.permissions.collectBitsForDocument(did, RoleID.GUEST));

		return bits;		
	}

	
	public boolean isAdmin(ServerToClientConnection conn) {
		return checkRoleBit(conn, RolePermission.ADMIN);
	}
	
	/**
	 * Returns on the first role that the store reports as having the bit, including what the
	 * recursive lookup inherits. GUEST is tried last.
	 */
	private boolean checkRoleBit(ServerToClientConnection conn, PermissionBit bit){
		for (RoleID r:conn.roles){
			if (server.client.permissions.roleHasBitRecursive(r, bit)) return true;
		}
		if (server.client.permissions.roleHasBitRecursive(RoleID.GUEST, bit))
			return true;

		return false;
	}
	
	/**
	 * Document counterpart of checkRoleBit: each role is tried in turn, then GUEST, and the first
	 * hit returns true.
	 */
	private boolean checkDocumentBit(ServerToClientConnection conn, DocumentID id, PermissionBit bit){
		for (RoleID r:conn.roles){
			if (server.client.permissions.documentHasBitRecursive(id, r, bit)) return true;
		}
		if (server.client.permissions.documentHasBitRecursive(id, RoleID.GUEST, bit))
			return true;

		return false;		
	}
	
	@Override
	public boolean allowUpload(ServerToClientConnection conn, LabstoryDocument doc) throws IOException {
		return allowUpload(conn, doc.info.documentID);
	}
	
	/**
	 * A new document needs the role bit CREATEDOCUMENT. An existing one needs FULLEDIT or
	 * RESTRICTEDEDIT on that document. Admin is the fallback in both cases, so an admin lacking
	 * CREATEDOCUMENT may still create.
	 */
	@Override
	public boolean allowUpload(ServerToClientConnection conn, DocumentID documentID) throws IOException {
		if (!server.client.storage.documentExists(documentID)){
			if (checkRoleBit(conn, RolePermission.CREATEDOCUMENT)) return true;
		} else {
			if (checkDocumentBit(conn, documentID, DocumentPermission.FULLEDIT)) return true;
			if (checkDocumentBit(conn, documentID, DocumentPermission.RESTRICTEDEDIT)) return true;
		}
		
		return isAdmin(conn);
	}

	@Override
	public boolean allowDelete(ServerToClientConnection conn, DocumentID documentID){
		if (checkDocumentBit(conn, documentID, DocumentPermission.DELETE)) return true;
		return isAdmin(conn);
	}

	/**
	 * Any of FULLEDIT, RESTRICTEDEDIT or READ grants download. VISIBLE alone does not.
	 */
	@Override
	public boolean allowDownload(ServerToClientConnection conn, DocumentID documentID){
		if (checkDocumentBit(conn, documentID, DocumentPermission.FULLEDIT)) return true;
		if (checkDocumentBit(conn, documentID, DocumentPermission.RESTRICTEDEDIT)) return true;
		if (checkDocumentBit(conn, documentID, DocumentPermission.READ)) return true;
		return isAdmin(conn);
	}

	@Override
	public Collection<NotificationID> getNotificationsForConnection(ServerToClientConnection conn) {
		// Every stored notification is returned; the connection is not consulted.
		return server.client.notificationStorage.getAllIDs();
	}
	
	@Override
	public boolean allowProfileDownload(ServerToClientConnection conn, MessageProfileDownloadRequest msg) {
		// TODO check permissions
		return true;
	}
	
	/**
	 * A profile with no stored predecessor may be uploaded by any connection. An existing one may
	 * be replaced only by a connection holding the role built from the profile's author ID, or by
	 * an admin.
	 */
	@Override
	public boolean allowProfileUpload(ServerToClientConnection conn, MessageProfileUpdate msg) throws IOException {
		AuthorProfile prof = msg.getProfile();
		AuthorProfile prevProf = server.client.authorStorage.getProfile(prof.authorID);
		if (prevProf == null) return true;
		
		if (conn.roles.contains(new RoleID(prof.authorID))) return true;
		return isAdmin(conn);
	}

	@Override
	public boolean isDocumentVisible(ServerToClientConnection conn, DocumentID documentID) throws IOException {
		// Only VISIBLE counts here. READ or edit bits without VISIBLE leave the document hidden
		// from non-admins.
		if (checkDocumentBit(conn, documentID, DocumentPermission.VISIBLE)) return true;
		return isAdmin(conn);
	}

	@Override
	public boolean allowDocumentPermissionChange(ServerToClientConnection conn, MessageSetDocumentPermissions msg) throws IOException {
		// ok becomes true only when the connection holds SHAREPERMISSION on the document and every
		// role entry adds and removes only bits the connection holds itself. An empty map passes.
		// Example: holding {SHAREPERMISSION, READ}, adding READ for some role is allowed, but
		// adding FULLEDIT is not.
		boolean ok = false;
		
		PermissionSet myperm = getPermissionsForDocument(conn, msg.documentID);
		if (myperm.isSet(DocumentPermission.SHAREPERMISSION)){
			ok = true;
			// Only bits the connection itself holds may be granted or revoked
			for (RoleID rid:msg.map.keySet()){
				MessageSetDocumentPermissions.ChangesForRole rp = msg.map.get(rid);
				if (!myperm.getAllBits().containsAll(rp.bitsAdd) || !myperm.getAllBits().containsAll(rp.bitsRemove)){
					ok = false;
					break;
				}
			}
		} 
		// Admins pass even when ok is false.
		if (!isAdmin(conn) && !ok) return false;

		return true;
	}


	@Override
	public boolean allowRolePermissionChange(ServerToClientConnection conn, MessageSetRolePermissions msg) throws IOException {
		return isAdmin(conn);
	}
	
	@Override
	public MessageSetDocumentPermissions createDocumentPermissions(ServerToClientConnection conn, DocumentID documentID) throws IOException {
		// Gives every role on the connection SHAREPERMISSION, VISIBLE, FULLEDIT, RESTRICTEDEDIT
		// and READ, but not DELETE. GUEST is included only if it is among the connection's roles,
		// and a connection with no roles yields an empty map.
		MessageSetDocumentPermissions msg = new MessageSetDocumentPermissions();
		msg.documentID = documentID;
		for (RoleID role:conn.roles){
			MessageSetDocumentPermissions.ChangesForRole ch = new MessageSetDocumentPermissions.ChangesForRole();
			ch.bitsAdd.add(DocumentPermission.SHAREPERMISSION);
			ch.bitsAdd.add(DocumentPermission.VISIBLE);
			ch.bitsAdd.add(DocumentPermission.FULLEDIT);
			ch.bitsAdd.add(DocumentPermission.RESTRICTEDEDIT);
			ch.bitsAdd.add(DocumentPermission.READ);
			msg.map.put(role, ch);
		}
		return msg;
	}

}
