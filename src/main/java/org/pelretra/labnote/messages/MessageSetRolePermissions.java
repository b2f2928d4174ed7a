/*
 * Carries the change to one role's permissions as four sets: inherited roles to add and remove,
 * and permission bits to add and remove. setMessage fills them as set differences between an old
 * and a new RolePermission, the serialize methods write and read them in one fixed order, and
 * apply replays them on a RolePermission.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.PermissionSet;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;

public class MessageSetRolePermissions extends Message {
	public RoleID roleID;
	public Set<RoleID> inheritAdd = new HashSet<RoleID>();
	public Set<RoleID> inheritRemove = new HashSet<RoleID>();
	public Set<PermissionBit> bitsAdd = new HashSet<PermissionBit>();
	public Set<PermissionBit> bitsRemove = new HashSet<PermissionBit>();

	public void setMessage(RoleID id, RolePermission oldPerm,
			RolePermission newPerm) {
		roleID = id;
		// Each set is a difference: with old inherits {x, y} and new {y, z}, inheritAdd becomes
		// {z} and inheritRemove {x}; the bits are computed the same way.
		inheritAdd.addAll(newPerm.inherits);
		inheritAdd.removeAll(oldPerm.inherits);
		inheritRemove.addAll(oldPerm.inherits);
		inheritRemove.removeAll(newPerm.inherits);
		bitsAdd.addAll(newPerm.bits.getAllBits());
		bitsAdd.removeAll(oldPerm.bits.getAllBits());
		bitsRemove.addAll(oldPerm.bits.getAllBits());
		bitsRemove.removeAll(newPerm.bits.getAllBits());
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		// Field order here must match unserializeMessage: role ID, inheritAdd, inheritRemove,
		// bitsAdd, bitsRemove.
		LabnoteUtil.writeString(dos, roleID.toString());
		LabnoteUtil.writeCollection(dos, inheritAdd);
		LabnoteUtil.writeCollection(dos, inheritRemove);
		LabnoteUtil.writeCollection(dos, bitsAdd);
		LabnoteUtil.writeCollection(dos, bitsRemove);
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		roleID = new RoleID(LabnoteUtil.readStringN(is, RoleID.maxLength));
		for (String s : LabnoteUtil.readCollection(is, RoleID.maxLength))
			inheritAdd.add(new RoleID(s));
		for (String s : LabnoteUtil.readCollection(is, RoleID.maxLength))
			inheritRemove.add(new RoleID(s));
		for (String s : LabnoteUtil.readCollection(is, PermissionBit.maxLength))
			bitsAdd.add(new PermissionBit(s));
		for (String s : LabnoteUtil.readCollection(is, PermissionBit.maxLength))
			bitsRemove.add(new PermissionBit(s));
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageSetRolePermissions o = (MessageSetRolePermissions) msg;
		if (roleID.equals(o.roleID)
				&& inheritAdd.equals(o.inheritAdd)
				&& inheritRemove.equals(o.inheritRemove)
				&& bitsAdd.equals(o.bitsAdd)
				&& bitsRemove.equals(o.bitsRemove))
			return true;
		else
			return false;
	}

	// modifies the permission according to the changes in this message
	// returns whether this permission now is empty
	public boolean apply(RolePermission rp) {
		PermissionSet pb = rp.bits;
		// Removals run before additions for both bits and inherits, so an entry found in both the
		// add and the remove set stays present.
		for (PermissionBit s : bitsRemove)
			pb.remove(s);
		for (PermissionBit s : bitsAdd)
			pb.add(s);
		rp.inherits.removeAll(inheritRemove);
		rp.inherits.addAll(inheritAdd);
		// True only when the role is left with no bits and no inherited roles.
		if (pb.getAllBits().isEmpty() && rp.inherits.isEmpty())
			return true;
		else
			return false;
	}

	@Override
	public void randomContent() throws IOException {
		// Only the role ID is randomized; the four sets are left as they are.
		roleID = RoleID.randomInstance();
	}
}
