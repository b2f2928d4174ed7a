/*
 * Runs binary operators, using the operator name in functionName to choose between assignment and
 * ordinary evaluation. Assignment resolves e1 to a variable reference and stores e2 through it.
 * Every other operator reads both operands read-only and passes them to ROperators.applyBinOp.
 */
package org.pelretra.r.stdlib.core;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.exec.ROperators;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueVariableRef;

public class PrimitiveBinop implements RPrimitive {

	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
		if (RValue.isAssignment(functionName)) {
			// e1 is fetched as a reference, not a value, so a left side that is not a variable is
			// rejected below.
			RValue lhs = env.getVariableRef(executor, "e1");
			if (lhs instanceof RValueVariableRef) {
				RValueVariableRef ref = (RValueVariableRef) lhs;
				System.err.println("assignment to " + ref.getVariableName());

				RValueContainer rhs = env.get("e2");
				ref.assign(rhs);
				// The container stored in the variable is also the value of the expression.
				return rhs;
			} else {
				throw new RExecException("Trying to assign to " + lhs.getHumanReadbleType() + "  " + lhs);
			}
		} else {
			RValue lhs = env.getReadonlyValue(executor, "e1");
			RValue rhs = env.getReadonlyValue(executor, "e2");

			return new RValueContainer(ROperators.applyBinOp(lhs, functionName, rhs));
		}
	}

}
