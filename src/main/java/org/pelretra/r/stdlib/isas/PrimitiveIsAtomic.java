/*
 * Implements an is-atomic test. It reads the argument bound to x and returns a scalar logical:
 * TRUE when the value is a vector or a matrix, FALSE otherwise.
 */
package org.pelretra.r.stdlib.isas;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueVector;

public class PrimitiveIsAtomic implements RPrimitive {

  
  @Override
  public RValueContainer exec(RExecutor executor, REnvironment env,
      String functionName) throws RExecException {
    // The value is tested as stored, with no evaluateToValueReadonly step, so only values already
    // held as vector or matrix objects give TRUE.
    RValue valLeft = env.getReadonlyValue(executor, "x");
    if (valLeft instanceof RValueVector) {
      return new RValueContainer(RValueVector.createScalar(true));
    }
    if (valLeft instanceof RValueMatrix) {
      return new RValueContainer(RValueVector.createScalar(true));
    }

    return new RValueContainer(RValueVector.createScalar(false));
  }

}
