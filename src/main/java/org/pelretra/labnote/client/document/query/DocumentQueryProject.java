/*
 * Matches document records by project: the text after "project:" becomes a pattern checked against
 * the record's list of projects.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

/**
 * Records having a matching project
 */
public class DocumentQueryProject extends DocumentQuery {
	private MatchPattern p;

	public DocumentQueryProject(String s) {
		p = new MatchPattern(s);
	}
	
	public boolean matchesInfo(DocumentInfo info) {
		return p.matchesAny(info.projects);
	}

	public String prettyPrint() {
		return "Project:"+escapeString(p.toString());
	}
	public String getSearchString() {
		// Gives the pattern's search string with no "Project:" prefix, unlike prettyPrint.
		return p.getSearchString();
	}
}
