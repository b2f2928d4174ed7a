/*
 * Abstract storage for role and document permissions, plus the inheritance walks built on it. Each
 * role has a RolePermission naming the roles it inherits from. The four concrete walks start at
 * one role and go breadth-first through inherits, and they either gather bits or stop at the first
 * match. Subclasses supply the lookups and the persistence.
 */
package org.pelretra.labnote.client.permission;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.document.DocumentID;

public abstract class PermissionStore {
	public abstract Map<RoleID,RolePermission> getAllRolePermissions();
	public abstract void setNewRolePermissions(Set<RoleID> affectedRoles, Map<RoleID, RolePermission> newRoles) throws IOException;
	public abstract DocumentPermission getPermissionsForDocument(DocumentID id);
	public abstract RolePermission getPermissionsForRole(RoleID r);
	public abstract void setPermissionsForRole(RoleID roleID, RolePermission rp) throws IOException;
	
	/** Transitively collects role permission bits through permission inheritance. */
	public PermissionSet collectBitsForDocument(DocumentID id, RoleID r) {
		PermissionSet bits=new PermissionSet();
		DocumentPermission dp=getPermissionsForDocument(id);
		// No document entry means no bits at all, whatever the role inherits.
		if (dp==null) return bits;
		HashSet<RoleID> collectedRoles=new HashSet<RoleID>();
		LinkedList<RoleID> toCollect=new LinkedList<RoleID>();
		toCollect.add(r);
		// bfs to collect all inherited roles
		while (!toCollect.isEmpty()) {
			RoleID thisr=toCollect.removeFirst();
			// The visited set stops cycles: if A inherits B and B inherits A, each is handled once
			// and the loop ends.
			if (collectedRoles.contains(thisr)) continue;
			collectedRoles.add(thisr);
			RolePermission rp=getPermissionsForRole(thisr);
			// A role with no RolePermission is skipped before its document bits are read, so its
			// entry in the document map is ignored and its parents are not followed.
			if (rp==null) continue;
			toCollect.addAll(rp.inherits);
			// Example: role A inherits B, and the document grants A {r} and B {v}; the result is
			// {r, v}.
			PermissionSet bits2=dp.permissionsForRole.get(thisr);
			if (bits2==null) continue;
			bits.add(bits2);
		}
		return bits;
	}

	/** Transitively collect the role's bits down into the tree */
	public PermissionSet collectBitsForRole(RoleID r) {
		PermissionSet bits=new PermissionSet();
		RolePermission rp1=getPermissionsForRole(r);
		if (rp1==null) return bits;
		HashSet<RoleID> collectedRoles=new HashSet<RoleID>();
		LinkedList<RoleID> toCollect=new LinkedList<RoleID>();
		toCollect.add(r);
		// bfs to collect all inherited roles
		while (!toCollect.isEmpty()) {
			RoleID thisr=toCollect.removeFirst();
			if (collectedRoles.contains(thisr)) continue;
			collectedRoles.add(thisr);
			RolePermission rp=getPermissionsForRole(thisr);
			if (rp==null) continue;
			toCollect.addAll(rp.inherits);
			// Here the bits come from each role's own RolePermission, not from any document, so
			// the result is the union over the role and all its ancestors.
			bits.add(rp.bits);
		}
		return bits;
		
	}
	
	public abstract void setPermissionsForDocument(DocumentID id, DocumentPermission dp) throws IOException;
	
	/** Loads from storage and creates tables. */
	public abstract void load() throws IOException;
	
	/** Returns whether the role has bit recursively through inheritance. */
	public boolean roleHasBitRecursive(RoleID r, PermissionBit bit) {
		RolePermission rp1=getPermissionsForRole(r);
		if (rp1==null) return false;
		HashSet<RoleID> collectedRoles=new HashSet<RoleID>();
		LinkedList<RoleID> toCollect=new LinkedList<RoleID>();
		toCollect.add(r);
		// bfs to collect all inherited roles
		while (!toCollect.isEmpty()) {
			RoleID thisr=toCollect.removeFirst();
			if (collectedRoles.contains(thisr)) continue;
			collectedRoles.add(thisr);
			RolePermission rp=getPermissionsForRole(thisr);
			if (rp==null) continue;
			toCollect.addAll(rp.inherits);
			// Returns at the first role, in breadth-first order, that holds the bit, and later
			// roles are not fetched.
			if (rp.bits.isSet(bit)) return true;
		}
		return false;
	}

	/** Returns whether the role has bits on document recursively through inheritance and the document's role list. */
	public boolean documentHasBitRecursive(DocumentID id, RoleID r, PermissionBit bit) {
		DocumentPermission dp=this.getPermissionsForDocument(id);
		if (dp==null) return false;
		HashSet<RoleID> collectedRoles=new HashSet<RoleID>();
		LinkedList<RoleID> toCollect=new LinkedList<RoleID>();
		toCollect.add(r);
		// bfs to collect all inherited roles
		while (!toCollect.isEmpty()) {
			RoleID thisr=toCollect.removeFirst();
			if (collectedRoles.contains(thisr)) continue;
			collectedRoles.add(thisr);
			RolePermission rp=getPermissionsForRole(thisr);
			if (rp==null) continue;
			toCollect.addAll(rp.inherits);
			PermissionSet bits2=dp.permissionsForRole.get(thisr);
			// Only the document's entry for each visited role counts; a role's own RolePermission
			// bits are not checked here.
			if (bits2!=null && bits2.isSet(bit)) return true;
		}
		return false;
	}

	
}
