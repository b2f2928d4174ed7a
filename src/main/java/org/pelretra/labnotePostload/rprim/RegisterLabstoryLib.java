/*
 * Installs the Labstory R library into an executor. Each Java primitive is registered under its
 * labstory.* name and given the document feedback, and the bundled labstory.R script is evaluated
 * in the given environment only after that. Any failure is printed and rethrown as a
 * RuntimeException.
 */
package org.pelretra.labnotePostload.rprim;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.script.LabstoryRFeedback;
import org.pelretra.r.ast.AstCommand;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.parser.ParseException;
import org.pelretra.r.parser.RParser;

public class RegisterLabstoryLib {

	public static void reg(RExecutor executor, REnvironment env, LabstoryRFeedback feedback) {
		try {
			HashMap<String,LSPrimitive> prims=new HashMap<String, LSPrimitive>();
			prims.put("labstory.lplot.new", new LSPrimitiveLPlotNew());
			prims.put("labstory.lplot.show", new LSPrimitiveLPlotShow());
			prims.put("labstory.lplot.lines", new LSPrimitiveLPlotLines());
			prims.put("labstory.lplot.points", new LSPrimitiveLPlotPoints());
			prims.put("labstory.lplot.hist", new LSPrimitiveLPlotHist());
			prims.put("labstory.import.table", new LSPrimitiveImportTable());

			// HashMap iteration order is unspecified, so primitives are registered in no fixed
			// order; setContext matters because the import and lplot.new primitives use the
			// feedback.
			for(String s:prims.keySet()){
				executor.registerPrimitive(s, prims.get(s));
				prims.get(s).setContext(feedback);
			}
			runStream(executor,env,"labstory.R");
			
			System.out.println();
			System.out.println("==== labstory environment set up");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Trouble loading labstory stdlib");
		}
	}

	public static void runStream(RExecutor exec, REnvironment env, String name) throws IOException, ParseException, RExecException {
		System.err.println("doing "+name);
		// The resource name is resolved relative to this class's package, so labstory.R must sit
		// beside it on the classpath.
		InputStream is=RegisterLabstoryLib.class.getResourceAsStream(name);
		String stdlib=LabnoteUtil.readStreamToString(is);
		is.close();
		RParser p=new RParser();
		AstCommand cs=p.parse(stdlib);
		exec.eval(env, cs, false);
	}
}
