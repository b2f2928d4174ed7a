/*
 * Lists the three signing states of a document, with display names that match the constants.
 */
package org.pelretra.labnote.client.document;

public enum SignedState{	Unsigned,Signed,Witnessed;

	public String toString() {
		if(this==Unsigned)
			return "Unsigned";
		else if(this==Signed)
			return "Signed";
		else if(this==Witnessed)
			return "Witnessed";
		else
			throw new RuntimeException("internal error");
	}

	/**
	 * Matches case-insensitively and returns null, not an exception, for any other text.
	 */
	public static SignedState parse(String arg) {
		if(arg.equalsIgnoreCase("unsigned"))
			return Unsigned;
		else if(arg.equalsIgnoreCase("signed"))
			return Signed;
		else if(arg.equalsIgnoreCase("witnessed"))
			return Witnessed;
		else
			return null;
	}
	
	
}
