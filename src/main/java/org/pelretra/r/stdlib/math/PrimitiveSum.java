/*
 * Adds up every argument passed through ... into one double scalar. Each list element is evaluated
 * and, if it is a vector, its raw array is summed by RawMathUtil.sum. A NULL or any non-vector
 * argument stops the call with an RExecException.
 */
package org.pelretra.r.stdlib.math;

import java.util.Iterator;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueList;
import org.pelretra.r.value.RValueVector;
import org.pelretra.r.value.RawMathUtil;

public class PrimitiveSum implements RPrimitive {

  
  @Override
  public RValueContainer exec(RExecutor executor, REnvironment env,
      String functionName) throws RExecException {
    // The cast expects the ... binding to be a list; with an empty list the loop never runs and
    // the result is 0.0.
    RValueList list = (RValueList) env.getReadonlyValue(executor, "...");
    double sum = 0.0;
    Iterator iterator = list.iterator();
    while (iterator.hasNext()) {
      RValueContainer vv = (RValueContainer) iterator.next();
      // List elements are containers whose contents may still need evaluation, so each is
      // evaluated before its type is tested.
      RValue vc = executor.evaluateToValueReadonly(env, vv.getReadonly());
      if (vc instanceof RValueVector) {
        RValueVector v = (RValueVector) vc;
        // The atomic type and NA flags go along with the raw array so RawMathUtil.sum can read it,
        // and each partial sum adds into the one double.
        sum += RawMathUtil.sum(v.getAtomicType(), v.getInternalArray(), v.getInternalIsNA());
      } else if (RValue.isNull(vc)) {
        throw new RExecException("Sum over NULL");
      } else {
        throw new RExecException("TODO handle type " + vc.getClass());
      }
      
    }
    return new RValueContainer(RValueVector.createScalar(sum));
  }

}
