/*
 * Keeps all permissions in two in-memory sorted maps and mirrors them to a single permissions.db
 * file in the data directory. Every setter changes the maps and then rewrites the whole file
 * through store, and load reads the file back into the maps. The getters create and insert an
 * empty entry for an unknown document or role, so they never return null. As a result, lookups
 * grow the maps, and the next store writes those new entries too.
 */
package org.pelretra.labnote.client.permission;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.TupleFormat;

public class PermissionStoreFile extends PermissionStore {
	private Map<DocumentID,DocumentPermission> documentPermissions=new TreeMap<DocumentID,DocumentPermission>();
	private Map<RoleID,RolePermission> rolePermissions=new TreeMap<RoleID,RolePermission>();
	
	/** Returns all known role permissions. */
	public Map<RoleID,RolePermission> getAllRolePermissions() {
		// Returns the live map, so changes a caller makes go straight into the store, though they
		// reach the file only on the next store.
		return rolePermissions;
	}
	
	public void setNewRolePermissions(Set<RoleID> affectedRoles, Map<RoleID, RolePermission> newRoles) throws IOException {
		// Affected roles are dropped first, so a role listed in affectedRoles but absent from
		// newRoles ends up removed; retainAll trims the caller's own newRoles map in place.
		rolePermissions.keySet().removeAll(affectedRoles);
		newRoles.keySet().retainAll(affectedRoles);
		rolePermissions.putAll(newRoles);
		store();
	}
	
	/** Gets or creates document permissions for each DocID */
	public DocumentPermission getPermissionsForDocument(DocumentID id) {
		DocumentPermission dp=documentPermissions.get(id);
		if (dp==null) {
			dp=new DocumentPermission();
			documentPermissions.put(id, dp);
		}
		return dp;
	}
	
	public RolePermission getPermissionsForRole(RoleID r) {
		RolePermission rp=rolePermissions.get(r);
		if (rp==null) {
			rp=new RolePermission();
			rolePermissions.put(r, rp);
		}
		return rp;
	}
	
	public void setPermissionsForDocument(DocumentID id, DocumentPermission dp) throws IOException {
		documentPermissions.put(id,dp);
		store();
	}
	
	// config and file
	private File dbfile=null;

	public PermissionStoreFile() {
		dbfile=new File(LocalConfigDir.getDataDir(),"permissions.db");
	}
	
	/** Throws error if cannot store permissions. Writes everything. */
	private void store() throws IOException {
		TupleFormat tmain=new TupleFormat();
		for (DocumentID id : documentPermissions.keySet()) {
			DocumentPermission dp=documentPermissions.get(id);
			TupleFormat tdoc=new TupleFormat("doc", id.toString());
			for (RoleID r : dp.permissionsForRole.keySet()) {
				LinkedList<String> allbits=new LinkedList<String>();
				for (PermissionBit b : dp.permissionsForRole.get(r).getAllBits()) allbits.add(b.toString());
				// A document role is written as role, its ID, then a nested tuple of bare bit
				// strings, and load reads that nested tuple at index 2.
				TupleFormat tp=new TupleFormat("role", r.toString(), new TupleFormat(allbits.toArray()));
				tdoc.addElement(tp);
			}
			tmain.addElement(tdoc);
		}
		
		for (RoleID id : rolePermissions.keySet()) {
			RolePermission rp=rolePermissions.get(id);
			TupleFormat trole=new TupleFormat("role", id.toString());
			for (RoleID i : rp.inherits) {
				trole.addElement(new TupleFormat("inherits",i.toString()));
			}
			// Unlike the document form, this bits tuple starts with the word bits, which is why
			// load iterates it from index 1.
			TupleFormat tb=new TupleFormat("bits");
			for (PermissionBit s : rp.bits.getAllBits()) tb.addElement(s.toString());
			trole.addElement(tb);
			
			tmain.addElement(trole);
		}
	
		LabnoteUtil.writeStringToFile(dbfile, tmain.toString());
	}
	
	public void load() throws IOException {
		// A missing file is not an error: the maps stay as they are.
		if (!dbfile.exists()) { 
			System.err.println("Permission file does not exist: "+dbfile);
			return; 
		}
		TupleFormat tmain=TupleFormat.parseString(LabnoteUtil.readFileToString(dbfile));
		
		// Entries are merged into the existing maps, and a parsed document or role replaces any
		// entry with the same ID; tuples headed by anything else are ignored.
		for (TupleFormat t : tmain.iterator(TupleFormat.class)) {
			if (t.getString(0).equals("doc")) {
				DocumentID id=DocumentID.parse(t.getString(1));
				DocumentPermission dp=new DocumentPermission();
				documentPermissions.put(id, dp);
				for (TupleFormat trole : t.findTuples("role")) {
					RoleID r=RoleID.parseID(trole.getString(1));
					PermissionSet b=new PermissionSet();
					TupleFormat tb=trole.getTuple(2);
					for (String s : tb.iterator(String.class)) {
						b.set(new PermissionBit(s), true);
					}
					dp.permissionsForRole.put(r, b);
				}
			} else if (t.getString(0).equals("role")) {
				RoleID r=RoleID.parseID(t.getString(1));
				RolePermission rp=new RolePermission();
				rolePermissions.put(r, rp);
				for (TupleFormat tinherit : t.findTuples("inherits")) {
					rp.inherits.add(RoleID.parseID(tinherit.getString(1)));
				}
				TupleFormat tbits=t.findTuple("bits");
				for (String s : tbits.iterator(String.class,1)) {
					rp.bits.set(new PermissionBit(s), true);
				}
			}
		}
	}
	
	public void setPermissionsForRole(RoleID roleID, RolePermission rp)	throws IOException {
		rolePermissions.put(roleID, rp);
		store();
	}
}
