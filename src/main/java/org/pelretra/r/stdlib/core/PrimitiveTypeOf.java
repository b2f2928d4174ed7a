package org.pelretra.r.stdlib.core;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueVector;

public class PrimitiveTypeOf implements RPrimitive {

	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
		RValue x = env.getReadonlyValue(executor, "x");

		if (x instanceof RValueVector) {
			// Only vectors and matrices are accepted. The result is a scalar built from the atomic
			// type's name, and other values raise RExecException.
			return new RValueContainer(RValueVector.createScalar(((RValueVector) x).getAtomicType().toString()));
		} else if (x instanceof RValueMatrix) {
			return new RValueContainer(RValueVector.createScalar(((RValueMatrix) x).getAtomicType().toString()));
		} else {
			throw new RExecException("Unsupported type " + x);
		}
	}

}
