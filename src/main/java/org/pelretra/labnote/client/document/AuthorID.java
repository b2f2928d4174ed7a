/*
 * Identifies an author by name and email and uses the text form "name <email>" for display,
 * ordering and stream storage. write stores that text and fromStream parses it back through
 * parseID. Both parts must therefore survive that format to round-trip unchanged.
 */
package org.pelretra.labnote.client.document;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.favourite.FavouriteObject;

/**
 * Name and email address of author
 */
public class AuthorID implements Serializable, Comparable<AuthorID>, FavouriteObject<AuthorID> {
	/**
	 * length of authorID, in characters
	 */
	public static final int maxLength = 500;

	private String name;
	private String email;

	public AuthorID(String name, String email) {
		this.name = name;
		this.email = email;
	}

	public boolean equals(final Object obj) {
		if (obj instanceof AuthorID) {
			final AuthorID o = (AuthorID) obj;
			if (name.equals(o.name) && email.equals(o.email))
				return true;
			else
				return false;
		} else
			return false;
	}

	public int hashCode() {
		return name.hashCode() + email.hashCode();
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String toString() {
		return getName() + " <" + getEmail() + ">";
	}

	/**
	 * Parse and create AuthorID from String of the form "name &lt;email&gt;"
	 */
	public static AuthorID parseID(final String text) {
		// Text that does not end in '>' yields the placeholder author "parse error", and an empty
		// string throws StringIndexOutOfBoundsException here.
		if (text.charAt(text.length() - 1) != '>') {
			return new AuthorID("parse error", "error@host.com");
		}
		final int index = text.lastIndexOf("<");
		// lastIndexOf picks the final '<', which must be preceded by a space and must not sit at
		// position 0. For example, in "ab <cd>" the index is 3 and position 2 holds a space, so
		// the email is "cd" and the name is "ab".
		if (index < 1 || text.charAt(index - 1) != ' ') {
			return new AuthorID("parse error", "error@host.com");
		}

		String email = text.substring(index + 1, text.length() - 1);
		String name = text.substring(0, index - 1);

		// An empty part, as in "ab <>", is replaced by a placeholder instead of causing a failure.
		if (email.equals(""))
			email = "noemail.com";
		if (name.equals(""))
			name = "noname";
		
		return new AuthorID(name, email);
	}

	/**
	 * Command-line tests
	 */
	public static void main(String[] args) {
		System.out.println(parseID("Alex <alex@mail.example>"));
	}

	public int compareTo(final AuthorID o) {
		// Compares the same text that toString builds.
		return toString().compareTo(o.toString());
	}

	
	public void write(DataOutputStream os) throws IOException{
		LabnoteUtil.writeString(os, toString());
	}
	
	public static AuthorID fromStream(DataInputStream is) throws IOException{
		// Reads at most 1000 characters and then applies the parseID rules, so text without the
		// trailing '>' gives the placeholder author instead of an exception.
		return parseID(LabnoteUtil.readStringN(is, 1000));
	}

	public static AuthorID randomInstance(){
		return new AuthorID(""+Math.random(),""+Math.random()+"@"+Math.random());
	}

}
