/*
 * Filter that passes a document only when both wrapped filters pass; getA and getB return the left
 * and right operands.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;

public class DocumentQueryAnd extends DocumentQuery
{
	private DocumentQuery left, right;
	
	public DocumentQuery getA()
	{
		return left;
	}
	
	public DocumentQuery getB()
	{
		return right;
	}
	
	public DocumentQueryAnd(DocumentQuery left, DocumentQuery right)
	{
		this.left = left;
		this.right = right;
	}

	@Override
	public boolean matchesInfo(DocumentInfo i)
	{
		// Short-circuits, so right is not evaluated when left fails.
		if (left.matchesInfo(i) && right.matchesInfo(i))
			return true;
		
		return false;
	}
	
	@Override
	public String prettyPrint()
	{
		return "(" + left.prettyPrint() + " AND " + right.prettyPrint() + ")";
	}
}
