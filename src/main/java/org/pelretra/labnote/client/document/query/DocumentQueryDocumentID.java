/*
 * Matches a document when the MatchPattern built from the given text accepts its documentID's
 * string form; prettyPrint writes it as ID: plus the quoted pattern text.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

public class DocumentQueryDocumentID extends DocumentQuery
{
	private MatchPattern pattern;
	
	public DocumentQueryDocumentID(String s)
	{
		pattern = new MatchPattern(s);
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo i)
	{
		// The ID is matched as its toString text, so the pattern sees the ID's string form.
		return pattern.matches(i.documentID.toString());
	}
	
	@Override
	public String prettyPrint()
	{
		// Printed as ID: followed by the pattern text in double quotes.
		return "ID:" + escapeString(pattern.toString());
	}
	
	public String getSearchString() {
		return pattern.getSearchString();
	}
}
