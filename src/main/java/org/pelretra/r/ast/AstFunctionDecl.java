/*
 * Syntax-tree node for a function literal: declared parameters plus a body, printed as
 * function(...) with the body one indent level deeper.
 */
package org.pelretra.r.ast;

import java.util.ArrayList;

/**
 * Function declaration
 * 
 *
 */
public class AstFunctionDecl extends AstExpr
{
    public ArrayList<AstFunctionCallArg> args=new ArrayList<>();
	public AstCommand body;

    public void prettyPrint(StringBuilder sb,int curindent)
    {
        sb.append("function(");
        boolean first=true;
        for(AstFunctionCallArg arg:args)
        {
            if(!first)
                sb.append(",");
            arg.prettyPrint(sb,curindent);
            first=false;
        }
        sb.append(")");

        body.prettyPrint(sb,curindent+1);
    }
        
	/**
	 * Adds a parameter with no default, which a call binds to NULL when no argument supplies it.
	 */
	public void addAnonymousArg(String name)
	{
	    args.add(new AstFunctionCallArg(name));
	}

}
