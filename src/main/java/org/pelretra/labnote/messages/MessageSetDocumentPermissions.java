/*
 * Carries a per-role diff of permission bits for one document. setMessage builds it by comparing
 * an old and a new DocumentPermission, the serialize methods move it over a data stream in a fixed
 * field order, and apply replays it onto a DocumentPermission. Each role maps to one
 * ChangesForRole that holds the bits to add and the bits to remove.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.PermissionSet;
import org.pelretra.labnote.client.permission.RoleID;

public class MessageSetDocumentPermissions extends Message {
	/**
	 * Bits to add and bits to remove for one role; apply removes first and then adds, so a bit
	 * listed in both sets ends up present.
	 */
	public static class ChangesForRole {
		public Set<PermissionBit> bitsAdd = new HashSet<PermissionBit>();
		public Set<PermissionBit> bitsRemove = new HashSet<PermissionBit>();

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ChangesForRole) {
				if (bitsAdd.equals(((ChangesForRole) obj).bitsAdd)
						&& bitsRemove.equals(((ChangesForRole) obj).bitsRemove))
					return true;
				else
					return false;
			} else
				return false;
		}

		public void apply(PermissionSet pb) {
			for (PermissionBit s : bitsRemove)
				pb.remove(s);
			for (PermissionBit s : bitsAdd)
				pb.add(s);
		}

	}

	public DocumentID documentID;
	public Map<RoleID, ChangesForRole> map = new HashMap<RoleID, ChangesForRole>();

	// modifies the permission according to the changes in this message;
	// roles left without any bits are removed
	public void apply(DocumentPermission dp) {
		// A role with no entry gets an empty PermissionSet before its changes are applied, and if
		// the result has no bits the role is dropped again, so the document is left with no empty
		// set for any role it touched.
		for (RoleID rid : map.keySet()) {
			PermissionSet pb = dp.permissionsForRole.get(rid);
			if (pb == null)
				dp.permissionsForRole.put(rid, pb = new PermissionSet());
			map.get(rid).apply(pb);
			if (pb.getAllBits().isEmpty())
				dp.permissionsForRole.remove(rid);
		}
	}

	public void setMessage(DocumentID id, DocumentPermission oldPerm,
			DocumentPermission newPerm) {
		documentID = id;
		HashSet<RoleID> allroles = new HashSet<RoleID>(
				oldPerm.permissionsForRole.keySet());
		allroles.addAll(newPerm.permissionsForRole.keySet());
		// Every role named in either permission gets an entry, even when its bits are unchanged,
		// in which case both of its sets stay empty. For old {a, b} and new {b, c} the last branch
		// gives bitsAdd {c} and bitsRemove {a}.
		for (RoleID rid : allroles) {
			PermissionSet oldbits = oldPerm.permissionsForRole.get(rid);
			PermissionSet newbits = newPerm.permissionsForRole.get(rid);
			ChangesForRole fr = new ChangesForRole();
			map.put(rid, fr);
			if (oldbits == null) {
				fr.bitsAdd.addAll(newbits.getAllBits());
			} else if (newbits == null) {
				fr.bitsRemove.addAll(oldbits.getAllBits());
			} else if (!oldbits.equals(newbits)) {
				fr.bitsAdd.addAll(newbits.getAllBits());
				fr.bitsAdd.removeAll(oldbits.getAllBits());
				fr.bitsRemove.addAll(oldbits.getAllBits());
				fr.bitsRemove.removeAll(newbits.getAllBits());
			}
		}
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, documentID.toString());
		// Layout: document ID string, role count, then for each role its ID string, the add
		// collection and the remove collection; unserializeMessage reads them back in exactly this
		// order.
		dos.writeInt(map.size());
		for (RoleID rid : map.keySet()) {
			ChangesForRole fr = map.get(rid);
			LabnoteUtil.writeString(dos, rid.toString());
			LabnoteUtil.writeCollection(dos, fr.bitsAdd);
			LabnoteUtil.writeCollection(dos, fr.bitsRemove);
		}
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		// Each string is read with the length limit of its ID type, and the decoded roles are put
		// into the existing map.
		documentID = new DocumentID(LabnoteUtil.readStringN(is,
				DocumentID.maxLength));
		int numrole = is.readInt();
		for (int i = 0; i < numrole; i++) {
			RoleID rid = new RoleID(LabnoteUtil.readStringN(is, RoleID.maxLength));
			ChangesForRole fr = new ChangesForRole();
			map.put(rid, fr);
			for (String s : LabnoteUtil.readCollection(is, PermissionBit.maxLength))
				fr.bitsAdd.add(new PermissionBit(s));
			for (String s : LabnoteUtil.readCollection(is, PermissionBit.maxLength))
				fr.bitsRemove.add(new PermissionBit(s));
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageSetDocumentPermissions o = (MessageSetDocumentPermissions) msg;
		if (documentID.equals(o.documentID)
				&& LabnoteUtil.deepMapEquals(map, o.map))
			return true;
		else
			return false;
	}

	public DocumentID getDocumentID() {
		return documentID;
	}

	@Override
	public void randomContent() throws IOException {
		// Only the document ID is randomized; the role map keeps whatever it held.
		documentID = DocumentID.randomInstance();
	}
}
