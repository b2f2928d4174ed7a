/*
 * Filter that passes a document when a MatchPattern built from the given text matches the string
 * form of the document's group.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

public class DocumentQueryGroup extends DocumentQuery
{
	private MatchPattern pattern;
	
	public DocumentQueryGroup(String s)
	{
		pattern = new MatchPattern(s);
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo i)
	{
		return pattern.matches(i.group.toString());
	}
	
	@Override
	public String prettyPrint()
	{
		// Quoted by escapeString, so an embedded quote is printed doubled.
		return "Group:" + escapeString(pattern.toString());
	}
	
	public String getSearchString() {
		return pattern.getSearchString();
	}
}
