/*
 * Identifies a group by its owner's name and email plus a group name, written as "name <email>
 * group". toString and parseID convert between that text form and the object, while equals,
 * hashCode and compareTo all use the three fields.
 */
package org.pelretra.labnote.client.document;

import java.io.Serializable;

import org.pelretra.labnote.client.favourite.FavouriteObject;

public class GroupID implements Serializable, Comparable<GroupID>, FavouriteObject<GroupID>{
	public static final int maxLength=500;
	
	private String name;
	private String email;
	private String group;
	
	public GroupID(String name, String email, String group) {
		this.name=name;
		this.email=email;
		this.group=group;	
	}

	public GroupID(AuthorID author, String group) {
		this.name=author.getName();
		this.email=author.getEmail();
		this.group=group;	
	}
	
	public String toString() {
		return name+" <"+email+"> "+group;
	}
	
	public boolean equals(Object obj) {
		if(obj instanceof GroupID) {
			GroupID o=(GroupID)obj;
			if(name.equals(o.name) && email.equals(o.email) && group.equals(o.group))
				return true;
			else
				return false;
		} else
			return false;
	}
	
	public int hashCode() {
		return name.hashCode() + email.hashCode() + group.hashCode();
	}

	/**
	 * Splits at the last "<" and the last ">", so a name may itself contain "<". For "lab <x> G"
	 * the "<" is at 4 and the ">" at 6, giving name "lab" (before the space at 3), email "x", and
	 * group "G" from index 8, since index2+2 skips "> ". A missing "<", a "<" at position 0, or a
	 * missing ">" is rejected.
	 */
	public static GroupID parseID(String text) {
		int index=text.lastIndexOf("<");
		int index2=text.lastIndexOf(">");
		if(index<=0 || index2==-1)
			throw new RuntimeException("Invalid group id: "+text);
			
		if(text.charAt(index-1)!=' ')
			throw new RuntimeException("Parse error: No space before <");
		
		String name=text.substring(0, index-1);
		String email=text.substring(index+1, index2);
		String group=text.substring(index2+2);
		return new GroupID(name, email, group);
	}
	
	/**
	 * Test of the function
	 */
	public static void main(String[] args) {
		System.out.println(parseID("jane <janedoe> Foo"));
	}


	public String getName() {
		return name;
	}


	public String getEmail() {
		return email;
	}


	public String getGroup() {
		return group;
	}

	/**
	 * Orders by name, then email, then group.
	 */
	@Override
	public int compareTo(GroupID o) {
		int compName=name.compareTo(o.name);
		if(compName==0) {
			int compEmail=email.compareTo(o.email);
			if(compEmail==0) {
				return group.compareTo(o.group);
			} else
				return compEmail;
		}else
			return compName;
	}
	
}
