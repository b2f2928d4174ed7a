/*
 * Abstract contract for keeping author profiles keyed by AuthorID; subclasses supply loading,
 * listing, lookup, storing and deleting. updateAuthor adds a null check and then delegates to
 * storeProfile.
 */
package org.pelretra.labnote.client.profile;

import java.io.IOException;
import java.util.Collection;

import org.pelretra.labnote.client.document.AuthorID;

public abstract class AuthorProfileStorage {
	
	public abstract void loadDatabase() throws IOException;

	public abstract Collection<AuthorProfile> getAllAuthorProfiles();

	public abstract void deleteProfile(AuthorID ai) throws IOException;

	public abstract void storeProfile(AuthorProfile ai) throws IOException;

	public abstract AuthorProfile getProfile(AuthorID ai);

	public abstract Collection<AuthorID> getAuthorIDs();

	public void updateAuthor(AuthorProfile prof) throws IOException {
	    // A null profile is reported as IOException before any subclass code runs.
	    if(prof==null)
	        throw new IOException("Profile is null");
	    storeProfile(prof);
	}

}
