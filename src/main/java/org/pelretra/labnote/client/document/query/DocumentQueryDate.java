package org.pelretra.labnote.client.document.query;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.pelretra.labnote.client.document.DocumentInfo;

public class DocumentQueryDate extends DocumentQuery
{
	public Date dateFrom;
	public Date dateTo;
	
	/**
	 * Both strings are milliseconds since the epoch.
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
		// The last day counts whole: the bound, a midnight, moves to the end of its day
		if (to != null)
		{
			Calendar c = Calendar.getInstance();
			c.setTime(to);
			c.add(Calendar.DATE, 1);
			dateTo = new Date(c.getTimeInMillis() - 1);
		}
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
		// The day, in the form DocumentQueryParser reads back
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		String fromText = dateFrom == null ? null : df.format(dateFrom);
		String toText = dateTo == null ? null : df.format(dateTo);
		
		// if any of them are null, handle seperately
		if (fromText == null)
		{
			return "Date:[TO " + toText + "]";
		}
		
		if (toText == null)
		{
			return "Date:[FROM " + fromText + "]";
		}
		
		// E.g. Date:[01/31/2010 TO 02/28/2010].
		return "Date:[" + fromText + " TO " + toText + "]";
	}
}
