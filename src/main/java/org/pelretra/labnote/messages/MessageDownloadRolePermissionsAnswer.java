/*
 * Sends every role's permissions: the roles it inherits from and the permission bits it grants.
 * For each role the body holds its ID, then the inherited role IDs, then the bits. Each list is
 * preceded by an int count, and unserializeMessage reads them back in the same order.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;

public class MessageDownloadRolePermissionsAnswer extends Message {
	public Map<RoleID,RolePermission> map = new HashMap<RoleID, RolePermission>();

	public void setMessage(Client client) {
		// Copies the client's map so that adding or removing roles there does not change this
		// message. The RolePermission objects themselves are shared, not copied.
		this.map = new HashMap<RoleID, RolePermission>(client.permissions.getAllRolePermissions());
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {

		dos.writeInt(map.size());
		for (RoleID id:map.keySet()){
			RolePermission rp = map.get(id);
			LabnoteUtil.writeString(dos, id.toString());
			// The inherited roles must come before the bits, because the reader consumes them in
			// that order.
			LabnoteUtil.writeCollection(dos, rp.inherits);
			LabnoteUtil.writeCollection(dos, rp.bits.getAllBits());
		}
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		int numrole = is.readInt();
		for (int i=0;i<numrole;i++){
			RoleID id = new RoleID(LabnoteUtil.readStringN(is, RoleID.maxLength));
			RolePermission rp = new RolePermission();
			// The role is registered first and filled in place as its lists are read.
			map.put(id, rp);
			int numinh = is.readInt();
			for (int j=0;j<numinh;j++){
				rp.inherits.add(new RoleID(LabnoteUtil.readStringN(is, RoleID.maxLength)));
			}
			int numbits = is.readInt();
			for (int j=0;j<numbits;j++){
				rp.bits.add(new PermissionBit(LabnoteUtil.readStringN(is, PermissionBit.maxLength)));
			}
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageDownloadRolePermissionsAnswer o = (MessageDownloadRolePermissionsAnswer)msg;
		// Compares the maps entry by entry through LabnoteUtil.deepMapEquals.
		return LabnoteUtil.deepMapEquals(map,o.map); 
	}

	public Map<RoleID, RolePermission> getPermissions(){
		// Returns the live map, so changes made by the caller alter this message.
		return map;
	}

	@Override
	public void randomContent() throws IOException {
	}
}
