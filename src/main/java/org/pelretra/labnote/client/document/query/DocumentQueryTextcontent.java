/*
 * Wraps the pattern of a "content:" term or of a bare word with no field; matchesInfo accepts
 * every record, so only getSearchString and prettyPrint expose the text.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

/**
 * Records having a matching sub text
 */
public class DocumentQueryTextcontent extends DocumentQuery {
	private MatchPattern p;

	public DocumentQueryTextcontent(String s) {
		p = new MatchPattern(s);
	}
	
	public boolean matchesInfo(DocumentInfo info) {
		return true;
	}

	public String prettyPrint() {
		return "Content:"+escapeString(p.toString());
	}
	public String getSearchString() {
		return p.getSearchString();
	}
}
