/*
 * Syntax-tree node for a literal; strings print in double quotes and a null value prints as NULL,
 * in both toString and prettyPrint.
 */
package org.pelretra.r.ast;

/**
 * Manifest value
 * 
 *
 */
public class AstValue extends AstExpr
{
	public Object value;;
	
	/**
	 * The boolean is boxed, so value holds a Boolean.
	 */
	public AstValue(boolean b)
	{
		this.value=b;
	}
	public AstValue(Object s)
	{
		this.value=s;
	}

	public String toString()
	{
		if(value instanceof String)
			return "\""+value+"\"";
		else if(value==null)
		    return "NULL";
		else
			return value.toString();
	}
	
    public void prettyPrint(StringBuilder sb,int curindent)
    {
        if(value==null)
            sb.append("NULL");
        else if(value instanceof String)
            sb.append("\""+value+"\"");
        else
            sb.append(value.toString());
    }
}
