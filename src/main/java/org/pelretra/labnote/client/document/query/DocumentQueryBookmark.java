/*
 * Named saved query stored as a tuple (("name" n) ("query" q)), where q is the query's prettyPrint
 * text, parsed back by DocumentQueryParser. Equality compares name and printed query; the hash
 * uses only the name, which equal bookmarks share.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.favourite.FavouriteObject;

public class DocumentQueryBookmark implements FavouriteObject<DocumentQueryBookmark>
{
	// name of the bookmark
	public String name;
	
	// query of the bookmark
	public DocumentQuery query;
	
	// create a new bookmark
	public DocumentQueryBookmark(String name, DocumentQuery q)
	{
		this.name = name;
		query = q;
	}

	public static DocumentQueryBookmark fromTuple(TupleFormat tuple)
	{
		try
		{	
			// create a new bookmark from it
			DocumentQueryBookmark b =  new DocumentQueryBookmark(
					/* name */
					tuple.findTuple("name").getString(1),
					/* query */
					DocumentQueryParser.parse(tuple.findTuple("query").getString(1)));
			
			return b;
		}
		catch (DocumentQueryParseException e)
		{
			// Query text that fails to parse yields null instead of a bookmark.
			e.printStackTrace();
			return null;
		}
	}

	public TupleFormat toTuple()
	{
		return new TupleFormat(new TupleFormat("name", name), new TupleFormat("query", query.prettyPrint()));
	}
	
	@Override
	public String toString()
	{
		return query.prettyPrint();
	}
	
	@Override
	public int hashCode()
	{
		return name.hashCode();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof DocumentQueryBookmark)
		{
			DocumentQueryBookmark o = (DocumentQueryBookmark) obj;
			
			if (!name.equals(o.name))
				return false;
			else
			{
				if (!query.prettyPrint().equals(o.query.prettyPrint()))
					return false;
			}
		}
		else
		{
			return false;
		}
		
		return true;
	}
}
