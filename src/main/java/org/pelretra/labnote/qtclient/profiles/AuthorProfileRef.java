package org.pelretra.labnote.qtclient.profiles;

import org.pelretra.labnote.client.document.AuthorID;

/**
 * The author of a row, kept as item data in the profiles table.
 */
public class AuthorProfileRef {
	private final AuthorID id;

	public AuthorProfileRef(AuthorID id) {
		this.id=id;
	}

	public AuthorID getID() {
		return id;
	}
}
