/*
 * Base of every syntax-tree node: subclasses append themselves to a shared StringBuilder, and
 * prettyPrint() starts that output at indent level zero.
 */
package org.pelretra.r.ast;

/**
 * Command
 * 
 *
 */
public abstract class AstCommand
{
	public abstract void prettyPrint(StringBuilder sb,int curindent);
	public String prettyPrint()
	{
		StringBuilder sb=new StringBuilder();
		prettyPrint(sb, 0);
		return sb.toString();
	}
	protected static void addIndent(StringBuilder sb,int curindent)
    {
        sb.append('\n');
        for(int i=0;i<2*curindent;i++)
            sb.append(' ');
    }
}
