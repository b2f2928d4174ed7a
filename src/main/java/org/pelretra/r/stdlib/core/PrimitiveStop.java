/*
 * Raises an error whose message joins the string forms of every evaluated argument in "..." with
 * no separator, so exec never returns normally.
 */
package org.pelretra.r.stdlib.core;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueList;

public class PrimitiveStop implements RPrimitive {

	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
		RValueList param = (RValueList) env.getReadonlyValue(executor, "...");

		StringBuilder b = new StringBuilder();
		for (int i = 0; i < param.size(); i++) {
			// List positions run from 1 through size, so the loop index is shifted by one.
			RValue val = executor.evaluateToValueReadonly(env, param.get(i + 1).getReadonly());
			b.append(val.toString());
		}

		throw new RExecException(b.toString());
	}
}
