/*
 * Matches document records whose title fits the pattern from a "title:" term; unlike the project
 * and tag queries it tests one string, not a list.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

/**
 * Records having a matching title
 */
public class DocumentQueryTitle extends DocumentQuery {
	private MatchPattern p;

	public DocumentQueryTitle(String s) {
		p = new MatchPattern(s);
	}
	
	public boolean matchesInfo(DocumentInfo info) {
		return p.matches(info.title);
	}

	public String prettyPrint() {
		return "Title:"+escapeString(p.toString());
	}
	public String getSearchString() {
		return p.getSearchString();
	}

}
