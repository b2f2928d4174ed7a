/*
 * Runs the parser and executor from the command line. It prints the new environment's variable
 * names, parses the resource test1.R found beside this class, prints the pretty-printed AST, and
 * executes it, printing any failure with its stack trace.
 */
package org.pelretra.r.test;

import org.pelretra.r.ast.AstCommand;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.parser.RParser;

public class TestParser {
	public static void main(String[] args) {
		try {
			REnvironment env=new REnvironment();
			RExecutor exec=new RExecutor(env);
			
			
			System.out.println(env.variableNames());
			
			RParser p=new RParser();
			AstCommand cs=p.parse(TestParser.class.getResourceAsStream("test1.R"));
			System.out.println("AST "+cs.prettyPrint());
			
			exec.exec(env, cs);
		} catch (Throwable e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}
}
