/*
 * Filter that passes a document when a MatchPattern built from the given text matches at least one
 * key of the document's attributes map.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

public class DocumentQueryAttribute extends DocumentQuery
{
	private MatchPattern pattern;
	
	public DocumentQueryAttribute(String s)
	{
		pattern = new MatchPattern(s);
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo i)
	{
		/*
		 * Check any of the document's attributes match the pattern.
		 */
		return pattern.matchesAny(i.attributes.keySet());
	}
	
	@Override
	public String prettyPrint()
	{
		// The pattern text goes through escapeString, so an embedded quote is printed doubled.
		return "Attribute:" + escapeString(pattern.toString());
	}
	
	public String getSearchString() {
		return pattern.getSearchString();
	}
}
