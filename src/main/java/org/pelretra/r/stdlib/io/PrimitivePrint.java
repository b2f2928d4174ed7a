/*
 * Prints each argument in "..." on its own line to the executor's output stream, in argument
 * order. Each one is first evaluated read-only in the calling environment. The call itself yields
 * NULL.
 */
package org.pelretra.r.stdlib.io;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueList;
import org.pelretra.r.value.RValueNull;

public class PrimitivePrint implements RPrimitive {

	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
		RValueList param = (RValueList) env.getReadonlyValue(executor, "...");

		for (RValueContainer el : param) {
			RValue val = executor.evaluateToValueReadonly(env, el.getReadonly());
			executor.os.println(val.toString());
		}

		// A fresh NULL is returned however many arguments were printed, including none.
		return new RValueContainer(new RValueNull());
	}

}
