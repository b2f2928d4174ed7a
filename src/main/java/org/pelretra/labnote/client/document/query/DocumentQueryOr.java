/*
 * Filter that passes a document when either wrapped filter passes; getA and getB return the left
 * and right operands.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;

public class DocumentQueryOr extends DocumentQuery
{
	private DocumentQuery left, right;
	
	public DocumentQueryOr(DocumentQuery left, DocumentQuery right)
	{
		this.left = left;
		this.right = right;
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo i)
	{
		// Short-circuits, so right is only evaluated when left fails.
		if (left.matchesInfo(i) || right.matchesInfo(i))
			return true;
		
		return false;
	}
	
	@Override
	public String prettyPrint()
	{
		// The surrounding parentheses keep the grouping when OR and AND printouts are nested.
		return "(" + left.prettyPrint() + " OR " + right.prettyPrint() + ")";
	}
	
	public DocumentQuery getA()
	{
		return left;
	}
	
	public DocumentQuery getB()
	{
		return right;
	}
}
