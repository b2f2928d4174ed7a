package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;

public class DocumentQueryHas extends DocumentQuery
{
	private String searchString;
	
	public DocumentQueryHas(String searchString) {
		this.searchString = searchString;
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo i)
	{
		// nothing is checked against the document info here, every document matches
		return true;
	}
	
	@Override
	public String prettyPrint()
	{
		// Printed without quotes, unlike the pattern-based queries, e.g. has:foo.
		return "has:" + searchString;
	}
	
	public String getSearchString() {
		return searchString;
	}
}
