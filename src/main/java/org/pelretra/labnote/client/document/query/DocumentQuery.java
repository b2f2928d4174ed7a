/*
 * Base of the document filters: each subclass decides with matchesInfo whether a DocumentInfo
 * passes and renders itself with prettyPrint, which toString wraps in braces, and orQuery and
 * andQuery combine two filters into one.
 */
package org.pelretra.labnote.client.document.query;

import java.io.Serializable;

import org.pelretra.labnote.client.document.DocumentInfo;

public abstract class DocumentQuery implements Serializable
{	
	public abstract boolean matchesInfo(DocumentInfo i);
	
	public abstract String prettyPrint();
	
	@Override
	public String toString()
	{
		return "Query {" + prettyPrint() + "}";
	}
	
	public static DocumentQuery orQuery(DocumentQuery a, DocumentQuery b)
	{
		// A null operand means no condition, so the other one is returned unchanged; if both are
		// null the result is null.
		if (a == null)
			return b;
		if (b == null)
			return a;
		
		return new DocumentQueryOr(a,b);
	}
	
	public static DocumentQuery andQuery(DocumentQuery a, DocumentQuery b)
	{
		if (a == null)
			return b;
		if (b == null)
			return a;
		
		return new DocumentQueryAnd(a,b);
	}
	
	protected static String escapeString(String s)
	{
		// A quote inside the value is doubled, which DocumentQueryParser reads back as one quote.
		return "\"" + s.replace("\"", "\"\"") + "\"";
	}

	public static DocumentQuery randomInstance() {
		System.out.println("not impl " + DocumentQuery.class);
		return null;
	}
}
