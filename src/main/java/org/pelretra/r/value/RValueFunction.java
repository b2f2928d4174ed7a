/*
 * A function value that is either an R function declared in the AST or a built-in named by an
 * internal name, as each constructor sets only one of the two. toString pretty-prints the
 * declaration when there is one, and cloning throws.
 */
package org.pelretra.r.value;

import org.pelretra.r.ast.AstFunctionDecl;

public class RValueFunction extends RValue {

	public String internalName;
	public AstFunctionDecl decl;
	
	
	
	
	public RValueFunction(AstFunctionDecl decl) {
		this.decl=decl;
	}

	public RValueFunction(String internalName) {
		this.internalName=internalName;
	}
	
	public String toString() {
		if(decl!=null)
			return decl.prettyPrint();
		else
			return "INTERNALFUNCTION:"+internalName;
	}
	
	
	public String getHumanReadbleType() {
		return "Function";
	}
	
	@Override
	public RValue cloneValue() {
		throw new RuntimeException();
		
	}
	
	
	
}
