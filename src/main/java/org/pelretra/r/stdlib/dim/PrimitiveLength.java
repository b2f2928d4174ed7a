/*
 * Returns the element count of x as a scalar, taken from size() on a vector or a matrix. Any other
 * value raises RExecException with the value in the message.
 */
package org.pelretra.r.stdlib.dim;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueVector;

public class PrimitiveLength implements RPrimitive {

	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
		RValue x = env.getReadonlyValue(executor, "x");

		if (x instanceof RValueVector) {
			// The count becomes a new scalar vector; x itself is only read.
			return new RValueContainer(RValueVector.createScalar(((RValueVector) x).size()));
		} else if (x instanceof RValueMatrix) {
			return new RValueContainer(RValueVector.createScalar(((RValueMatrix) x).size()));
		} else {
			throw new RExecException("Unsupported type " + x);
		}
	}

}
