/*
 * Identifies a role by a string whose prefix marks its kind: a: for an author, g: for a group, and
 * u: as used by GUEST. Equality, hashing and ordering all use that string, and every constructor
 * rejects null and any comma.
 */
package org.pelretra.labnote.client.permission;

import java.io.Serializable;

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.testing.LabstoryTestUtil;

public class RoleID implements Comparable<RoleID>,Serializable {
	public static int maxLength=200;

	public static final RoleID GUEST=new RoleID("u:guest");
	private String data;
	
	public RoleID(String value) {
		data=value;
		if (data==null) throw new RuntimeException("Null data");
		// Rejecting commas lets lists of role IDs be split on commas when they are read from
		// storage.
		if (data.contains(",")) throw new RuntimeException("RoleID cannot contain ,");
	}
	public RoleID(GroupID groupID) {
		if (groupID==null) throw new RuntimeException("Null data");
		data="g:"+groupID.toString();
		if (data.contains(",")) throw new RuntimeException("RoleID cannot contain ,");
	}
	public RoleID(AuthorID author) {
		if (author==null) throw new RuntimeException("Null data");
		data="a:"+author.toString();
		if (data.contains(",")) throw new RuntimeException("RoleID cannot contain ,");
	}
	public AuthorID getAuthor() {
		// Returns null unless the ID has the a: prefix, and the prefix is cut off before parsing.
		if (data.startsWith("a:")) {
			return AuthorID.parseID(data.substring(2));
		}
		return null;
	}
	public GroupID getGroup() {
		if (data.startsWith("g:")) {
			return GroupID.parseID(data.substring(2));
		}
		return null;
	}
	public int hashCode() {
		return data.hashCode();
	}
	public boolean equals(Object obj) {
		if (obj instanceof RoleID) {
			RoleID o=(RoleID)obj;
			return toString().equals(o.toString());
		}
		return false;
	}
	public String toString() {
		return data;
	}
	public int compareTo(RoleID o) {
		return toString().compareTo(o.toString());
	}
	

	/** Parses a role ID from its string form. */
	public static RoleID parseID(String data) {
		// Accepts any non-null string without a comma; no prefix is required.
		return new RoleID(data);
	}

	/** Generate a randomly chosen ID. */
	public static RoleID randomInstance() {
		// About half the time this is an author-based ID; otherwise it is u: followed by a
		// 100-character random string.
		if (Math.random()<0.5) {
			return new RoleID(AuthorID.randomInstance());
		} else {
			return new RoleID("u:"+LabstoryTestUtil.randomString(100));
		}
	}

}
