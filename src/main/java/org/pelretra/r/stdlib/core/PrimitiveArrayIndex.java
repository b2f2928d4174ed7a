/*
 * Implements indexing. It reads the indexed value from "var" and the "row", "col" and "drop"
 * arguments from the environment, then hands the work to the subset method of either a vector or a
 * matrix. Any other type fails with a RuntimeException rather than RExecException.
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

public class PrimitiveArrayIndex implements RPrimitive {

	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
		RValue var = env.getReadonlyValue(executor, "var");
		RValueVector row = env.getReadonlyValueVector(executor, "row");
		RValueVector col = env.getReadonlyValueVector(executor, "col");
		RValueVector drop = env.getReadonlyValueVector(executor, "drop");

		if (var instanceof RValueVector) {
			RValueVector vec = (RValueVector) var;
			// Vectors use only the row index; col and drop are read but ignored on this path.
			return new RValueContainer(vec.subset(row));
		} else if (var instanceof RValueMatrix) {
			RValueMatrix vec = (RValueMatrix) var;
			return new RValueContainer(vec.subset(row, col, drop.getBooleanScalar()));
		} else {
			throw new RuntimeException("Cannot subset type " + var.getHumanReadbleType());
		}
	}

}
