package org.pelretra.r.ast;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of commands, run in order: a whole script or a { } block
 * 
 *
 */
public class AstCommandSet extends AstExpr
{
	public List<AstCommand> commands=new ArrayList<AstCommand>();
	
	public String toString()
	{
		StringBuilder sb=new StringBuilder();
		for(AstCommand cmd:commands)
			sb.append(cmd+"\n");
		return sb.toString();
	}
	
	/**
	 * Each command goes on its own line at this level; the closing brace goes one level out.
	 */
	public void prettyPrint(StringBuilder sb,int curindent)
	{
		sb.append("{");
		for(AstCommand cmd:commands)
		{
			// for and while start their own line
			if(cmd instanceof AstExpr)
				addIndent(sb, curindent);
			cmd.prettyPrint(sb, curindent);
		}
		addIndent(sb, curindent-1);
		sb.append("}");
	}
}
