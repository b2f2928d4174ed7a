/*
 * Syntax-tree node for an if expression with an optional else branch, which the executor treats as
 * absent when caseFalse is null.
 */
package org.pelretra.r.ast;

public class AstIf extends AstExpr
{
	public AstExpr condition;
	public AstCommand caseTrue;
	public AstCommand caseFalse;
	
	public String toString()
	{
		if(caseFalse==null)
			return "if("+condition.toString()+") {\n"+caseTrue+"}";
		else
			return "if("+condition.toString()+") {\n"+caseTrue+"} else {\n"+caseFalse+"}";
	}
	
	public void prettyPrint(StringBuilder sb,int curindent)
   {
       sb.append("if(");
       condition.prettyPrint(sb,curindent);
       sb.append(")");
       caseTrue.prettyPrint(sb, curindent+1);
       if(caseFalse!=null)
       {
           // The else keyword starts a new line at the if's own indent, and its branch goes one
           // level deeper.
           super.addIndent(sb, curindent);
           sb.append("else");
           caseFalse.prettyPrint(sb, curindent+1);
       }
   }
}
