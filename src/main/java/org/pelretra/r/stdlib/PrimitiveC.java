/*
 * Concatenates the evaluated "..." arguments into one vector. A first pass evaluates each
 * argument, rejects non-vectors, folds their atomic types with RValue.getCommonType and sums their
 * sizes. A second pass converts each input to that type and copies its cells in order into a newly
 * allocated output. No arguments gives an empty integer vector.
 */
package org.pelretra.r.stdlib;

import java.util.ArrayList;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.value.RAtomicType;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueList;
import org.pelretra.r.value.RValueVector;

public class PrimitiveC implements RPrimitive {

	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env,
			String functionName) throws RExecException {
		RValueList list = (RValueList) env.getReadonlyValue(executor, "...");
		
		if (list.size() == 0) {
			return new RValueContainer(RValueVector.allocate(RAtomicType.INTEGER, 0));
		} else {
			RAtomicType type = null;
			int totalsize = 0;
			
			ArrayList<RValueVector> inplist = new ArrayList<RValueVector>();
			for (int i = 0; i < list.size(); i++) {
				// get is called with i+1, so the loop's 0-based i maps to the list's 1-based
				// index.
				RValue evaluated = executor.evaluateToValueReadonly(env, list.get(i+1).getReadonly());
				
				if (evaluated instanceof RValueVector) {
					RValueVector v = (RValueVector) evaluated;
					
					inplist.add(v);
					
					if (type == null) {
						type = v.getAtomicType();
					} else {
						type = RValue.getCommonType(type, v.getAtomicType());
					}
					totalsize += v.size();
				} else
					throw new RExecException("Can only concatenate vectors");
			}
			
			// type is non-null here because the list is non-empty and every element set or folded
			// it.
			RValueVector outvec = RValueVector.allocate(type, totalsize);
			int curpos = 0;
			
			for (int i = 0; i < list.size(); i++) {
				// inplist lines up with list index by index, since each argument was either added
				// or caused a throw.
				RValueVector v = inplist.get(i).convertReadOnly(type);
				
				for (int j = 0; j < v.size(); j++) {
					// curpos fills the output contiguously: inputs of sizes 2 and 3 fill cells 0-1
					// then 2-4.
					v.copyCellTo(j, outvec, curpos);
					curpos++;
				}
			}
			
			return new RValueContainer(outvec);
		}
	}

}
