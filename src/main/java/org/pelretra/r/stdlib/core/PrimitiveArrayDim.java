/*
 * Implements R's dim() for the argument x read from the environment: a plain vector gives NULL, a
 * matrix gives an integer pair of row and column counts, and any other value throws.
 */
package org.pelretra.r.stdlib.core;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RAtomicType;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueNull;
import org.pelretra.r.value.RValueVector;

public class PrimitiveArrayDim implements RPrimitive {

	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String name) throws RExecException {

		RValue var = env.getReadonlyValue(executor, "x");

		if (var instanceof RValueVector) {
			// A plain vector has no dimensions, as in R
			return new RValueContainer(new RValueNull());
		} else if (var instanceof RValueMatrix) {
			RValueMatrix mat = (RValueMatrix) var;
			// The pair is nrow then ncol, written straight into the backing int array, so a 2x3
			// matrix yields c(2, 3).
			RValueVector ret = RValueVector.allocate(RAtomicType.INTEGER, 2);
			((int[]) ret.getInternalArray())[0] = mat.getNrow();
			((int[]) ret.getInternalArray())[1] = mat.getNcol();
			return new RValueContainer(ret);
		} else {
			// This is an unchecked RuntimeException, not the declared RExecException.
			throw new RuntimeException("dim not supported for type " + var.getHumanReadbleType());
		}
	}

}
