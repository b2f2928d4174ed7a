/*
 * Sets up the interpreter's global environment in one pass. reg binds each binary operator name to
 * a wrapper function and adds NA and NULL. It then alternates between registering native
 * primitives on the executor and running bundled R scripts through runStream. Each script is read
 * as a class resource, parsed into one command tree and evaluated in the same env, so names
 * defined by earlier steps stay visible to later ones. Any exception in that phase is printed and
 * rethrown as a RuntimeException, and env keeps whatever was bound before the failure.
 */
package org.pelretra.r.stdlib;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.r.ast.AstCommand;
import org.pelretra.r.ast.AstFunctionCall;
import org.pelretra.r.ast.AstFunctionDecl;
import org.pelretra.r.ast.AstSymbol;
import org.pelretra.r.ast.AstValue;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.parser.ParseException;
import org.pelretra.r.parser.RParser;
import org.pelretra.r.stdlib.core.PrimitiveArrayDim;
import org.pelretra.r.stdlib.core.PrimitiveArrayDimNames;
import org.pelretra.r.stdlib.core.PrimitiveArrayIndex;
import org.pelretra.r.stdlib.core.PrimitiveBinop;
import org.pelretra.r.stdlib.core.PrimitiveMatrix;
import org.pelretra.r.stdlib.core.PrimitiveNot;
import org.pelretra.r.stdlib.core.PrimitiveStop;
import org.pelretra.r.stdlib.core.PrimitiveTypeOf;
import org.pelretra.r.stdlib.core.PrimitiveWarning;
import org.pelretra.r.stdlib.dim.PrimitiveLength;
import org.pelretra.r.stdlib.io.PrimitivePrint;
import org.pelretra.r.stdlib.isas.PrimitiveIsAtomic;
import org.pelretra.r.stdlib.isas.PrimitiveIsNull;
import org.pelretra.r.stdlib.isas.PrimitiveIsVector;
import org.pelretra.r.stdlib.math.PrimitiveMinus;
import org.pelretra.r.stdlib.math.PrimitiveSqrt;
import org.pelretra.r.stdlib.math.PrimitiveSum;
import org.pelretra.r.stdlib.stats.CommonProbDist;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueFunction;

/**
 * Builds the global environment from native primitives and the library scripts.
 */
public class RegisterStdLib {
	/**
	 * The operator wrappers and the NA and NULL bindings are made outside the try block, so an
	 * exception from them is not wrapped into the "Trouble loading stdlib" error.
	 */
	public static void reg(RExecutor executor, REnvironment env) {
		// Each operator gets a primitive and an R function of (e1, e2) whose body is
		// .Primitive("op"). This lets the operator be called and passed around like any other
		// function.
		for (String opName : Arrays.asList("=",
				"||", "&&",
				"|", "&", "^", "<", ">", "<=", ">=",
				"=>", ":",
				"==", "!=",
				"+", "-",
				"*", "/"
				)) {
			
			
			// The primitive is registered under the same string that the wrapper body passes to
			// .Primitive, so both lookups must use opName unchanged.
			executor.registerPrimitive(opName, new PrimitiveBinop());
			AstFunctionDecl fdecl = new AstFunctionDecl();
			fdecl.addAnonymousArg("e1");
			fdecl.addAnonymousArg("e2");
			AstFunctionCall fc = new AstFunctionCall();
			fc.function = new AstSymbol(".Primitive");
			fc.addAnonymousArg(new AstValue(opName));
			fdecl.body = fc;
			// Binding under opName means a later script that assigns the same name would replace
			// this wrapper in env.
			env.put(opName, new RValueContainer(new RValueFunction(fdecl)));
		}
		
		env.put("NA", RValue.NA);
		env.put("NULL", RValue.NULL);

		// Order matters here. Each script can rely only on primitives registered before it runs.
		// For example, stdlib.R runs with c, sum and "[" available but before matrix exists.
		try {
			executor.registerPrimitive("warning", new PrimitiveWarning());
			executor.registerPrimitive("stop", new PrimitiveStop());
			executor.registerPrimitive("not", new PrimitiveNot());
			executor.registerPrimitive("typeof", new PrimitiveTypeOf());

			executor.registerPrimitive("c", new PrimitiveC());
			executor.registerPrimitive("sum", new PrimitiveSum());

			executor.registerPrimitive("[", new PrimitiveArrayIndex());

			runStream(executor, env, "stdlib.R");

			executor.registerPrimitive("matrix", new PrimitiveMatrix());

			runStream(executor, env, "createvar.R");
			
			executor.registerPrimitive("length", new PrimitiveLength());
			executor.registerPrimitive("dim", new PrimitiveArrayDim());
			executor.registerPrimitive("dimnames", new PrimitiveArrayDimNames());

			runStream(executor, env, "dims.R");

			executor.registerPrimitive("print", new PrimitivePrint());
			runStream(executor, env, "io.R");

			executor.registerPrimitive("is.atomic", new PrimitiveIsAtomic());
			executor.registerPrimitive("is.vector", new PrimitiveIsVector());
			executor.registerPrimitive("is.null", new PrimitiveIsNull());

			runStream(executor, env, "isas.R");

			executor.registerPrimitive("sqrt", new PrimitiveSqrt());
			// Unary minus gets its own name, "-uni", so it stays separate from the binary "-"
			// registered in the operator loop.
			executor.registerPrimitive("-uni", new PrimitiveMinus());

			runStream(executor, env, "math.R");

			// No primitive is registered just before list.R, so it can use only what earlier steps
			// bound.
			runStream(executor, env, "list.R");

			// Registers 52 names (4 prefixes x 13 distributions), such as dnorm, pbinom, qt and
			// rpois. All of them share CommonProbDist.
			for (String pre : Arrays.asList("d", "p", "q", "r"))
				for (String distname : Arrays.asList("norm", "t", "f", "chisq", "beta", 
						"binom", "exp", "gamma", "geom", "hyper", "logis", "nbinom", "pois")) {
					// Each of the 52 names gets its own CommonProbDist instance, built in this
					// inner loop.
					executor.registerPrimitive(pre+distname, new CommonProbDist());
				}
			
			
			runStream(executor, env, "statistics.R");

			System.out.println();
			System.out.println("==== environment set up");
		} catch (Exception e) {
			// The stack trace is printed here because the RuntimeException thrown next is built
			// without the original exception as its cause.
			e.printStackTrace();
			throw new RuntimeException("Trouble loading stdlib");
		}
	}
	
	public static void runStream(RExecutor executor, REnvironment env, String name) throws IOException, ParseException, RExecException {
		// Progress for each script goes to stderr, while reg prints its completion banner to
		// stdout.
		System.err.println("doing " + name);
		// Script names are resolved relative to RPrimitive's package.
		InputStream is = RPrimitive.class.getResourceAsStream(name);
		String stdlib = LabnoteUtil.readStreamToString(is);
		is.close();
		RParser p = new RParser();
		AstCommand cs = p.parse(stdlib);
		// The whole script is evaluated directly in env, so its top-level assignments become
		// globals that later scripts can use.
		executor.eval(env, cs, false);
	}
}
