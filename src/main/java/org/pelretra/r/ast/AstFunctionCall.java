/*
 * Syntax-tree node for a call: an expression giving the function plus an ordered list of
 * optionally named arguments. toString gives a debug form that writes indexing calls with
 * brackets, while prettyPrint always writes call syntax with the function quoted or parenthesised.
 */
package org.pelretra.r.ast;

import java.util.ArrayList;

/**
 * Function call
 * 
 *
 */
public class AstFunctionCall extends AstExpr
{
	public AstExpr function;
	public ArrayList<AstFunctionCallArg> args=new ArrayList<>();
	
	public String toString()
	{
		// When the function equals a symbol named [, the first argument is the indexed object and
		// the rest are indices, so x[1,2] prints as the object in parentheses followed by 1,2 in
		// brackets.
		if(function.equals(new AstSymbol("[")))
		{
			StringBuilder sb = new StringBuilder();;
			
			sb.append("("+args.get(0)+")[");
			
			boolean first=true;
			for(int i=1;i<args.size();i++)
			{
				AstFunctionCallArg arg=args.get(i);
				if(!first)
					sb.append(",");
				sb.append(arg.toString());
				first=false;
			}
			
			sb.append("]");
			
			return sb.toString();
		}
		else
		{
			StringBuilder sb = new StringBuilder();;
			
			sb.append("("+function+")(");
			
			boolean first=true;
			for(AstFunctionCallArg arg:args)
			{
				if(!first)
					sb.append(",");
				sb.append(arg.toString());
				first=false;
			}
			
			sb.append(")");
			
			return sb.toString();
		}
	}

	public void addAnonymousArg(AstExpr qa)
	{
	    args.add(new AstFunctionCallArg(null, qa));
	}

    public void prettyPrint(StringBuilder sb,int curindent)
    {
        // A symbol function is wrapped in backticks so names such as [ or + still print as
        // callable names.
        if(function instanceof AstSymbol)
        {
            sb.append("`");
            function.prettyPrint(sb,curindent);
            sb.append("`");
        }
        else
        {
            sb.append("(");
            function.prettyPrint(sb,curindent);
            sb.append(")");
        }
        
        sb.append("(");
        boolean first=true;
        for(AstFunctionCallArg arg:args)
        {
            if(!first)
                sb.append(",");
            arg.prettyPrint(sb,curindent);
            first=false;
        }
        sb.append(")");
    }
}
