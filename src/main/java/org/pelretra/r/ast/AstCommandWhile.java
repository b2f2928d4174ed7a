/*
 * Syntax-tree node for a while loop with a condition expression and a body; printing puts the body
 * one indent level deeper.
 */
package org.pelretra.r.ast;

public class AstCommandWhile extends AstCommand
{
	public AstExpr condition;
	public AstCommand loop;
	
	public String toString()
	{
		return "WHILE("+condition+") {"+loop+"}";
	}
	
	public void prettyPrint(StringBuilder sb,int curindent)
	{
	    super.addIndent(sb, curindent);
	    sb.append("while(");
	    condition.prettyPrint(sb, curindent);
	    sb.append(")");
	    loop.prettyPrint(sb, curindent+1);

	}
}
