/*
 * Matches document records whose revision status reports one given signed state, compared with ==.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.SignedState;

/**
 * Records having a given state
 */
public class DocumentQuerySignedState extends DocumentQuery {
	private SignedState state;

	public DocumentQuerySignedState(SignedState s) {
		this.state=s;
		// A null state fails construction, so the toString calls in prettyPrint and
		// getSearchString never meet null.
		if(s==null)
			throw new RuntimeException("Null state");
	}
	
	public boolean matchesInfo(DocumentInfo info) {
		if(state==info.revstatus.getSignedState())
			return true;
		else
			return false;
	}

	public String prettyPrint() {
		return "State:"+state.toString();
	}
	public String getSearchString() {
		return state.toString();
	}
}
