package org.pelretra.r.ast;

/**
 * Symbol, i.e. a name. Two symbols are equal when their names match.
 * 
 *
 */
public class AstSymbol extends AstExpr
{
	/**
	 * Name of the parameter that collects the remaining arguments
	 */
	public static String ellipsis="...";
	
	public String name;
	
	public AstSymbol(String name)
	{
		this.name=name;
	}
	
	public String toString()
	{
		return name;
	}
	
	public void prettyPrint(StringBuilder sb,int curindent)
	{
		sb.append(name);
	}
	
	public boolean equals(Object obj)
	{
		if(obj instanceof AstSymbol)
			return ((AstSymbol)obj).name.equals(name);
		else
			return false;
	}
	
	public int hashCode()
	{
		return name.hashCode();
	}
}
