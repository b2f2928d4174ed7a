package org.pelretra.r.stdlib.core;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueNull;
import org.pelretra.r.value.RValueVector;

public class PrimitiveArrayDimNames implements RPrimitive {

	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String name) throws RExecException {

		RValue var = env.getReadonlyValue(executor, "x");

		if (var instanceof RValueVector || var instanceof RValueMatrix) {
			// Vectors and matrices carry no dimension names here, so either yields NULL. Other types
			// raise a RuntimeException, not RExecException.
			return new RValueContainer(new RValueNull());
		} else {
			throw new RuntimeException("dim not supported for type " + var.getHumanReadbleType());
		}
	}

}
