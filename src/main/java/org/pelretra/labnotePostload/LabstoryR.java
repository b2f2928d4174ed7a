/*
 * Runs R script text for the client. init builds one environment and executor, which all later
 * calls share, and registers the labstory functions with the feedback object. setOS redirects
 * output, and exec parses and runs a script. init must come first, because the other methods use
 * the executor.
 */
package org.pelretra.labnotePostload;

import java.io.PrintStream;

import org.pelretra.labnote.client.docobject.script.LabstoryRFeedback;
import org.pelretra.labnote.client.docobject.script.LabstoryRinterface;
import org.pelretra.labnotePostload.rprim.RegisterLabstoryLib;
import org.pelretra.r.ast.AstCommand;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.parser.ParseException;
import org.pelretra.r.parser.RParser;

public class LabstoryR implements LabstoryRinterface {

	private REnvironment env;
	private RExecutor exec;

	public void init(LabstoryRFeedback feedback) {
		env = new REnvironment();
		exec = new RExecutor(env);
		RegisterLabstoryLib.reg(exec, env, feedback);
	}

	public void setOS(PrintStream printStream) {
		exec.os = printStream;
	}

	/**
	 * Each call parses anew but runs in the same environment, so values set by one script stay
	 * visible to later ones.
	 */
	public void exec(String plainText) {
		try {
			RParser p = new RParser();
			AstCommand cs = p.parse(plainText);
			System.out.println("AST "+cs);
			exec.exec(env, cs);
		} catch(ParseException ee) {
			addText("Parse error: "+ee.getMessage());
			System.out.println(ee);
			ee.printStackTrace();
		} catch(RExecException e1) {
			addText("Execution error: "+e1.getMessage());
			e1.printStackTrace();
		} catch (Throwable e1) {
			addText("Execution error: "+e1.getMessage());
			e1.printStackTrace();
		}
	}

	private void addText(String string) {
		exec.os.println(string);
	}

}
