package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;

public class DocumentQueryNot extends DocumentQuery
{
	private DocumentQuery operand;
	
	public DocumentQuery getA()
	{
		return operand;
	}
	
	public DocumentQueryNot(DocumentQuery operand)
	{
		this.operand = operand;
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo i)
	{
		return !operand.matchesInfo(i);
	}
	
	@Override
	public String prettyPrint()
	{
		// The operand and the whole expression are always parenthesised, e.g. (NOT (Author:"x")).
		return "(NOT (" + operand.prettyPrint() + "))";
	}
}
