/*
 * Evaluates each argument in "..." and joins their string forms with no separator. It then passes
 * the text, prefixed with "Warning: ", to the executor's printWarning and returns NULL, so
 * execution goes on.
 */
package org.pelretra.r.stdlib.core;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueList;

public class PrimitiveWarning implements RPrimitive {

	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
		RValueList param = (RValueList) env.getReadonlyValue(executor, "...");

		StringBuilder b = new StringBuilder();
		for (int i = 0; i < param.size(); i++) {
			// Positions 1 to size are read, hence i + 1.
			RValue val = executor.evaluateToValueReadonly(env, param.get(i + 1).getReadonly());
			b.append(val.toString());
		}
		executor.printWarning("Warning: " + b.toString());
		return new RValueContainer(RValue.NULL);
	}
}
