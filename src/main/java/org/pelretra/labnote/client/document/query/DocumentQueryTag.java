/*
 * Matches document records by tag: the text after "tag:" becomes a pattern checked against the
 * record's list of tags.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

/**
 * Records having a matching tag
 */
public class DocumentQueryTag extends DocumentQuery {
	private MatchPattern p;

	public DocumentQueryTag(String s) {
		p = new MatchPattern(s);
	}
	
	public boolean matchesInfo(DocumentInfo info) {
		return p.matchesAny(info.tags);
	}

	public String prettyPrint() {
		return "Tag:"+escapeString(p.toString());
	}
	public String getSearchString() {
		// No "Tag:" prefix here, unlike prettyPrint.
		return p.getSearchString();
	}
}
