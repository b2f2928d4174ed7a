/*
 * Stores permissions in two SQL tables through the client's database connection and reads fresh
 * rows on every call, with no cache. labstory_roleperm1 holds one row per role with its bits and
 * its inherited IDs; labstory_docperm1 holds one row per document and role pair. Bits are stored
 * as one string and split back one character per bit. Database failures are printed and rethrown:
 * the getters throw RuntimeException and the setters throw IOException.
 */
package org.pelretra.labnote.client.permission;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;

public class PermissionStoreSQL extends PermissionStore {
	private Client client;

	public PermissionStoreSQL(Client client) {
		this.client=client;
	}
	
	/** Returns all known role permissions. */
	public Map<RoleID,RolePermission> getAllRolePermissions() {
		// Builds a new unsorted map on each call, so changes a caller makes to it do not reach the
		// database.
		HashMap<RoleID,RolePermission> map=new HashMap<RoleID,RolePermission>();
		try {
			PreparedStatement st=client.db.prepareStatement("SELECT * FROM labstory_roleperm1;");
			ResultSet rs=st.executeQuery();
			while (rs.next()) {
				map.put(RoleID.parseID(rs.getString("roleid")),getPermissionsForRole(rs));
			}
			rs.close();
			st.close();
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public void setNewRolePermissions(Set<RoleID> affectedRoles, Map<RoleID, RolePermission> newRoles) throws IOException {
		try {
			// Every affected role's row is deleted first, so a role that is affected but absent
			// from newRoles loses its row entirely.
			PreparedStatement stDelete=client.db.prepareStatement("DELETE FROM labstory_roleperm1 WHERE roleid=?;");
			for (RoleID role:affectedRoles) {
				stDelete.setString(1, role.toString());
				stDelete.execute();
			}
			stDelete.close();
			
			// Trims the caller's map in place, keeping only the affected roles.
			newRoles.keySet().retainAll(affectedRoles);
			PreparedStatement stInsert=client.db.prepareStatement("INSERT INTO labstory_roleperm1 VALUES (?,?,?);");
			try {
			for (RoleID role:newRoles.keySet()) {
				// Each row goes through setPermissionsForRole, which replaces the role's row.
				setPermissionsForRole(role, newRoles.get(role));
			}
			} finally {
				stInsert.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}
	
	public DocumentPermission getPermissionsForDocument(DocumentID id) {
		// A document with no rows yields an empty DocumentPermission, never null.
		DocumentPermission dp=new DocumentPermission();
		try {
			PreparedStatement st=client.db.prepareStatement("SELECT * FROM labstory_docperm1 WHERE documentid=?;");
			try {
			st.setString(1, id.toString());
			ResultSet rs=st.executeQuery();
			while (rs.next()) {
				RoleID roleid=RoleID.parseID(rs.getString("roleid"));
				PermissionSet set=new PermissionSet();
				separatePermissionBits(rs.getString("roledocbits"),set);
				dp.permissionsForRole.put(roleid, set);
			}
			rs.close();
			} finally {
				st.close();
			}
			return dp;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	
	private RolePermission getPermissionsForRole(ResultSet rs) throws SQLException {
		RolePermission p=new RolePermission();
		String bits=rs.getString("rolebits");
		separatePermissionBits(bits,p.bits);
		String inherits=rs.getString("roleinherits");
		// StringTokenizer skips empty tokens, so an empty roleinherits column gives no inherited
		// roles; splitting on commas works because RoleID rejects commas.
		StringTokenizer stok=new StringTokenizer(inherits,",");
		while (stok.hasMoreElements()) {
			p.inherits.add(RoleID.parseID(stok.nextToken()));
		}
		return p;
	}

	private void separatePermissionBits(String bits,PermissionSet to) {
		// Each character becomes its own bit, so only single-character bits survive a round trip:
		// a stored Erv becomes E, r and v, and a two-character bit would come back as two bits.
		for (char c : bits.toCharArray()) to.add(new PermissionBit(c)); 
	}
	private String concatenatePermissionBits(PermissionSet set) {
		StringBuilder s=new StringBuilder();
		// Bits come out in PermissionSet order, so {r, v, E} is stored as Erv.
		for (PermissionBit b : set.getAllBits()) s.append(b.toString());
		return s.toString();
	}

	public RolePermission getPermissionsForRole(RoleID r) {
		try {
			PreparedStatement st=client.db.prepareStatement("SELECT * FROM labstory_roleperm1 WHERE roleid=?;");
			// A role with no row gets an empty RolePermission rather than null; because roleid is
			// the primary key, at most one row is read.
			RolePermission p=new RolePermission();
			try {
			st.setString(1, r.toString());
			ResultSet rs=st.executeQuery();
			while (rs.next()) {
				p=getPermissionsForRole(rs);
			}
			rs.close();
			} finally {
				st.close();
			}
			return p;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public void setPermissionsForDocument(DocumentID id, DocumentPermission dp) throws IOException {
		try {
			// All of the document's rows are deleted before the new ones are inserted, so a role
			// missing from dp loses its row.
			PreparedStatement stDelete=client.db.prepareStatement("DELETE FROM labstory_docperm1 WHERE documentid=?;");
			stDelete.setString(1, id.toString());
			stDelete.execute();
			stDelete.close();
			
			PreparedStatement stInsert=client.db.prepareStatement("INSERT INTO labstory_docperm1 VALUES (?,?,?);");
			for (RoleID role:dp.permissionsForRole.keySet()) {
				PermissionSet p=dp.permissionsForRole.get(role);
				stInsert.setString(1, id.toString());
				stInsert.setString(2,role.toString());
				stInsert.setString(3,concatenatePermissionBits(p));
				stInsert.execute();
			}
			stInsert.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}
	
	public void load() throws IOException {
		// Only creates a table when it is missing; existing rows are neither read nor changed,
		// since every getter queries on demand.
		if (!client.db.tableExists("labstory_roleperm1")) {
			try {
				client.db.execOneStatement("CREATE TABLE labstory_roleperm1 ("+
						"roleid VARCHAR(32768) PRIMARY KEY,"+
						"rolebits VARCHAR(32768) NOT NULL,"+
						"roleinherits VARCHAR(32768) NOT NULL"+ // this could be more than one id
						");"
				);
			} catch (SQLException e) {
				throw new IOException("labstory_roleperm1 "+e.getMessage());
			}
		}
		if (!client.db.tableExists("labstory_docperm1")) {
			try {
				// The composite primary key allows one row per document and role pair.
				client.db.execOneStatement("CREATE TABLE labstory_docperm1 ("+
						"documentid VARCHAR(32768) NOT NULL,"+
						"roleid VARCHAR(32768) NOT NULL,"+
						"roledocbits VARCHAR(32768) NOT NULL,"+
						"PRIMARY KEY (documentid, roleid)"+
						");"
				);
			} catch (SQLException e) {
				throw new IOException("labstory_docperm1 "+e.getMessage());
			}
		}

	}
	
	public void setPermissionsForRole(RoleID roleID, RolePermission rp)	throws IOException {
		try {
			// The role's row is replaced: deleted, then inserted.
			PreparedStatement stDelete=client.db.prepareStatement("DELETE FROM labstory_roleperm1 WHERE roleid=?;");
			stDelete.setString(1, roleID.toString());
			stDelete.execute();
			stDelete.close();
			PreparedStatement stInsert=client.db.prepareStatement("INSERT INTO labstory_roleperm1 VALUES (?,?,?);");

			stInsert.setString(1, roleID.toString());
			stInsert.setString(2,concatenatePermissionBits(rp.bits));
			// The inherited IDs are written as one string, which the reader splits on commas.
			stInsert.setString(3,LabnoteUtil.commaSeparateLowlevel(rp.inherits));
			stInsert.execute();
			stInsert.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

}
