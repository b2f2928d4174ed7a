/*
 * Filter that passes a document when a MatchPattern built from the given text matches the string
 * form of the document's author.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

public class DocumentQueryAuthor extends DocumentQuery
{
	private MatchPattern pattern;
	
	public DocumentQueryAuthor(String s)
	{
		pattern = new MatchPattern(s);
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo i)
	{
		return pattern.matches(i.author.toString());
	}
	
	@Override
	public String prettyPrint()
	{
		return "Author:" + escapeString(pattern.toString());
	}
	
	/**
	 * Delegates to the pattern, whose value MatchPattern decides.
	 */
	public String getSearchString() {
		return pattern.getSearchString();
	}
}
