/*
 * Holds, for one document, the permission bits each role has on it, as a map from role to
 * PermissionSet, and defines the document-level bit constants. Copies and clones give every role a
 * fresh PermissionSet, so editing a copy leaves the original untouched.
 */
package org.pelretra.labnote.client.permission;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.pelretra.labnote.client.LabnoteUtil;

/** Contains bits of permission assigned to roles.
 */
public class DocumentPermission implements Serializable {
	public static final PermissionBit VISIBLE=new PermissionBit("v");
	public static final PermissionBit READ=new PermissionBit("r");
	public static final PermissionBit FULLEDIT=new PermissionBit("E");
	public static final PermissionBit RESTRICTEDEDIT=new PermissionBit("e");
	public static final PermissionBit DELETE=new PermissionBit("d");
	public static final PermissionBit SHAREPERMISSION=new PermissionBit("s");
	
	/** Returns the bit characters with their intuitive meaning */
	public static List<PermissionBit> permissionNames() {
		// Builds a new fixed-size list on each call, and its order puts RESTRICTEDEDIT before
		// FULLEDIT, unlike the declaration order above.
		return Arrays.asList(new PermissionBit[]{VISIBLE,READ,RESTRICTEDEDIT,FULLEDIT,DELETE,SHAREPERMISSION});
	}
	
	/**
	 * Kept sorted by RoleID string, so iteration, such as when a store writes it out, follows that
	 * order.
	 */
	public Map<RoleID,PermissionSet> permissionsForRole=new TreeMap<RoleID,PermissionSet>();

	public DocumentPermission() {
	}
	
	public DocumentPermission(DocumentPermission other) {
		for (RoleID r : other.permissionsForRole.keySet()) {
			permissionsForRole.put(r, new PermissionSet(other.permissionsForRole.get(r).clone()));
		}
	}
	
	public int hashCode() {
		return permissionsForRole.keySet().hashCode();
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof DocumentPermission) {
			return LabnoteUtil.deepMapEquals(permissionsForRole,((DocumentPermission)obj).permissionsForRole);
		}
		return false;
	}
	
	public DocumentPermission clone() {
		return new DocumentPermission(this); 
	}
}
