/*
 * Holds the role-wide bits, such as admin and document creation, and the set of roles this role
 * inherits from, which the store's walks follow. Copies get their own bits and inherits sets, and
 * equality needs both to match.
 */
package org.pelretra.labnote.client.permission;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Represents a role's permission bits and the roles it inherits from. */
public class RolePermission implements Serializable {
	public static final PermissionBit ADMIN=new PermissionBit("a");
	public static final PermissionBit CREATEDOCUMENT=new PermissionBit("c");
	public static List<PermissionBit> permissionNames() {
		return Arrays.asList(new PermissionBit[]{ADMIN,CREATEDOCUMENT});
	}

	public PermissionSet bits=new PermissionSet();
	/**
	 * Sorted by RoleID string, so duplicates collapse; nothing stops a role from listing itself or
	 * forming a cycle, and the store's visited set handles both.
	 */
	public Set<RoleID> inherits=new TreeSet<RoleID>();
	
	public RolePermission() {
	}
	public RolePermission(RolePermission rp) {
		inherits.addAll(rp.inherits);
		bits=new PermissionSet(rp.bits);
	}
	
	public int hashCode() {
		return bits.hashCode()+inherits.hashCode();
	}
	public boolean equals(Object obj) {
		if (obj instanceof RolePermission) {
			RolePermission o=(RolePermission)obj;
			if (!inherits.equals(o.inherits))
				return false;
			if (!bits.equals(o.bits))
				return false;
			return true;
		}
		return false;
	}
	public RolePermission clone() {
		return new RolePermission(this); 
	}

}
