/*
 * Name/value pair used both for call arguments and for declared parameters: a null name means
 * positional, and a null value means no default.
 */
package org.pelretra.r.ast;

public class AstFunctionCallArg
{
	public String name;
	public AstExpr value;
	
	public AstFunctionCallArg(AstSymbol sym,AstExpr value)
	{
		if(sym!=null)
			name=sym.name;
		this.value=value;
	}
	public AstFunctionCallArg(String n)
	{
	    this.name=n;
	}
	
	public String toString()
	{
		if(name==null)
			return value.toString();
		else
			return name+"="+value;
	}
	
	public void prettyPrint(StringBuilder sb,int curindent)
	{
	    if(name!=null)
            sb.append(name);
	    if(name!=null && value!=null)
            sb.append("=");
	    if(value!=null)
            value.prettyPrint(sb,curindent);
	}
}
