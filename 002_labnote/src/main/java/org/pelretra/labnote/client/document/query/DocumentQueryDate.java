package org.pelretra.labnote.client.document.query;

import java.util.Date;

import org.pelretra.labnote.client.document.DocumentInfo;

public class DocumentQueryDate extends DocumentQuery
{
	public Date dateFrom;
	public Date dateTo;
	
	/**
	 * Both strings are milliseconds since the epoch, the form prettyPrint writes.
	 */
	public DocumentQueryDate(String from, String to)
	{
		dateFrom = new Date(Long.parseLong(from));
		dateTo = new Date(Long.parseLong(to));
	}
	
	public DocumentQueryDate(Date from, Date to)
	{
		dateFrom = from;
		dateTo = to;
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo i)
	{
		// Both bounds are inclusive, so a document created exactly at dateFrom or dateTo matches;
		// a null bound leaves that side open.
		if (dateFrom != null && dateFrom.after(new Date(i.dateCreate)))
		{	
			return false;
		}
		
		if (dateTo != null && dateTo.before(new Date(i.dateCreate)))
		{	
			return false;
		}
		
		return true;
	}
	
	@Override
	public String prettyPrint()
	{
		String fromText = dateFrom == null ? null : "" + dateFrom.getTime();
		String toText = dateTo == null ? null : "" + dateTo.getTime();
		
		// if any of them are null, handle seperately
		if (fromText == null)
		{
			return "Date:[TO " + toText + "]";
		}
		
		if (toText == null)
		{
			return "Date:[FROM " + fromText + "]";
		}
		
		// E.g. from 0 and to 1000 print as Date:[0 TO 1000].
		return "Date:[" + fromText + " TO " + toText + "]";
	}
}
