/*
 * Sends the permission table of one document: for each role, the set of permission bits it holds.
 * The sender fills it from the client's permission store through setMessage. The body is the
 * document ID, a role count, and for each role its ID and a collection of bits.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.PermissionSet;
import org.pelretra.labnote.client.permission.RoleID;

public class MessageDownloadDocumentPermissionsAnswer extends Message {
	public DocumentID documentID;
	public DocumentPermission p;

	public MessageDownloadDocumentPermissionsAnswer() {
	}

	public void setMessage(Client client,DocumentID id) {
		this.documentID = id;
		// Keeps the client's DocumentPermission object itself rather than a copy.
		this.p = client.permissions.getPermissionsForDocument(id);
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {

		LabnoteUtil.writeString(dos, documentID.toString());

		Map<RoleID,PermissionSet> map = p.permissionsForRole;
		dos.writeInt(map.size());
		for (RoleID id:map.keySet()){
			PermissionSet bits  = map.get(id);
			LabnoteUtil.writeString(dos, id.toString());
			// The reader expects this collection as an int count followed by one string per bit.
			LabnoteUtil.writeCollection(dos, bits.getAllBits());
		}
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {

		// Starts from a fresh permission object, so roles already held before reading are not
		// kept.
		p = new DocumentPermission();

		// The document ID, role names and bit names are each bounded by their type's maxLength.
		documentID = new DocumentID(LabnoteUtil.readStringN(is, DocumentID.maxLength));
		int numrole = is.readInt();
		for (int i=0;i<numrole;i++){
			RoleID id = new RoleID(LabnoteUtil.readStringN(is, RoleID.maxLength));
			PermissionSet bits = new PermissionSet();
			// The set is stored first and then filled in place as the bits are read.
			p.permissionsForRole.put(id, bits);
			int numbits = is.readInt();
			for (int j=0;j<numbits;j++){
				bits.add(new PermissionBit(LabnoteUtil.readStringN(is, PermissionBit.maxLength)));
			}
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageDownloadDocumentPermissionsAnswer o = (MessageDownloadDocumentPermissionsAnswer)msg;
		if (!p.equals(o.p)) return false;
		return documentID.equals(o.documentID);
	}

	public DocumentPermission getPermissions(){
		return this.p;
	}

	@Override
	public void randomContent() throws IOException{
		documentID = DocumentID.randomInstance();
		// Produces a document with no roles, so round-trip tests cover only an empty role map.
		p = new DocumentPermission();
	}
}
