/*
 * Three independent boolean flags with value equality: two settings are equal when all three flags
 * match, and an object of any other type is unequal.
 */
package org.pelretra.labnote.messages;

public class ProfileUploadSettings {
	public boolean publicKey;
	public boolean privateKey;
	public boolean favourites;
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ProfileUploadSettings) {
			ProfileUploadSettings o = (ProfileUploadSettings) obj;
			if (publicKey == o.publicKey && privateKey == o.privateKey && favourites == o.favourites)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
}
