/*
 * Builds a double matrix from data, nrow and ncol. It first reconciles the dimensions with the
 * data length, then copies the values and NA flags in either column or row order. An NA data
 * argument skips both steps, leaving a freshly allocated matrix.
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
import org.pelretra.r.value.RValueVector;

public class PrimitiveMatrix implements RPrimitive {

	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
		RValue data = env.getReadonlyValue(executor, "data");
		RValue nrow = env.getReadonlyValue(executor, "nrow");
		RValue ncol = env.getReadonlyValue(executor, "ncol");
		RValue byrow = env.getReadonlyValue(executor, "byrow");
		RValue dimnames = env.getReadonlyValue(executor, "dimnames");

		int nrowVal = RValueVector.getAsScalarInt(nrow);
		int ncolVal = RValueVector.getAsScalarInt(ncol);
		if (!RValue.isNA(data)) {
			RValueVector dataVec = (RValueVector) data;
			// On a mismatch, a dimension equal to 1 is recomputed from the other one: 6 values
			// with nrow 1 and ncol 3 make nrow 2. If both are 1, nrow is the one changed.
			if (dataVec.size() != nrowVal * ncolVal) {
				if (nrowVal == 1) {
					nrowVal = dataVec.size() / ncolVal;
				} else if (ncolVal == 1) {
					ncolVal = dataVec.size() / nrowVal;
				} else {
					throw new RExecException("Invalid size of matrix");
				}
				// Integer division can drop a remainder: 7 values with nrow 1 and ncol 3 give nrow
				// 2, and 2*3 != 7 fails here.
				if (dataVec.size() != nrowVal * ncolVal) {
					throw new RExecException("Invalid size of matrix");
				}
			}
		}

		RValueMatrix ret = RValueMatrix.allocate(RAtomicType.DOUBLE, nrowVal, ncolVal);

		if (!RValue.isNA(data)) {
			System.out.println(dimnames);
			RValueVector dataVec = ((RValueVector) data).convertReadOnly(RAtomicType.DOUBLE);
			boolean byrowVal = RValueVector.getAsScalarBoolean(byrow);
			for (int i = 0; i < dataVec.size(); i++) {
				// By row, element i goes to row i/ncol and column i%ncol, so with ncol 3, i=4
				// lands at row 1, column 2. Otherwise flat position i is used as is.
				int pos = byrowVal ? ret.computeFlatIndexC(i / ncolVal, i % ncolVal) : i;
				((double[]) ret.getInternalArray())[pos] = ((double[]) dataVec.getInternalArray())[i];
				ret.getInternalIsNA()[pos] = dataVec.getInternalIsNA()[i];
			}
		}

		return new RValueContainer(ret);
	}

}
