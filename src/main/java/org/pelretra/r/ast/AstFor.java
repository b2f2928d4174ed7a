/*
 * Syntax-tree node for a for loop over a variable name and an iteration expression; printing wraps
 * the expression in extra parentheses and puts the body one indent level deeper.
 */
package org.pelretra.r.ast;

public class AstFor extends AstCommand
{
	public String variable;
	public AstExpr iterationSet;
	public AstCommand loop;
	
	public String toString()
	{
		return "FOR("+variable+" IN "+iterationSet+") \n{"+loop+"}";
	}
	public void prettyPrint(StringBuilder sb,int curindent)
	{
	    super.addIndent(sb, curindent);
	    sb.append("for("+variable);
	    sb.append(" in (");
	    iterationSet.prettyPrint(sb, curindent);
	    sb.append("))");
	    loop.prettyPrint(sb, curindent+1);

	}
}
