/*
 * Applies logical negation to x by calling the not method of a vector or a matrix and wrapping the
 * result in a new container.
 */
package org.pelretra.r.stdlib.core;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueVector;

public class PrimitiveNot implements RPrimitive {

	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {

		RValue x = env.getReadonlyValue(executor, "x");

		if (x instanceof RValueVector) {
			RValueVector vec = (RValueVector) x;
			return new RValueContainer(vec.not());
		} else if (x instanceof RValueMatrix) {
			RValueMatrix vec = (RValueMatrix) x;
			return new RValueContainer(vec.not());
		} else {
			// Other types raise an unchecked RuntimeException rather than the declared
			// RExecException.
			throw new RuntimeException("Cannot negate type " + x.getHumanReadbleType());
		}
	}

}
