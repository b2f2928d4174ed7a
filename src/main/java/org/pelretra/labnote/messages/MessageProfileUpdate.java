/*
 * Uploads an author profile together with the settings that govern which parts are sent. The two
 * settings flags go first, then the profile as tuple text, whose content depends on the privateKey
 * flag passed to toTuple.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.profile.AuthorProfile;

public class MessageProfileUpdate extends Message {
	private AuthorProfile prof;
	private ProfileUploadSettings s;
	
	public void setMessage(AuthorProfile p, ProfileUploadSettings s) {
		this.s = s;
		
		// The stored profile is a new object built from p and s rather than p itself.
		prof = new AuthorProfile(p,s);
	}
	
	@Override
	public void serializeMessage(DataOutputStream os) throws IOException {
		os.writeBoolean(s.privateKey);
		os.writeBoolean(s.favourites);
		LabnoteUtil.writeString(os, prof.toTuple(s.privateKey).toString());
	}
	
	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		this.s = new ProfileUploadSettings();
		this.s.privateKey = is.readBoolean();
		this.s.favourites = is.readBoolean();
		prof = new AuthorProfile();
		// From this declaration on, s names the string, which is why the settings field is reached
		// through this.s above.
		String s = LabnoteUtil.readStringN(is, 100000);
		prof.fromTuple(TupleFormat.parseString(s));
	}
	
	@Override
	public boolean equalContent(Message msg) {
		MessageProfileUpdate o = (MessageProfileUpdate)msg;
		if(prof.equals(o.prof) && s.equals(o.s))
			return true;
		else
			return false;
	}

	public AuthorProfile getProfile() {
		return prof;
	}
	
	@Override
	public void randomContent() throws IOException {
		prof = new AuthorProfile();
		s = new ProfileUploadSettings();
	}
}
