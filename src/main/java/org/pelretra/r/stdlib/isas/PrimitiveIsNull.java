/*
 * Implements a NULL test. It reads the argument x, evaluates it, and wraps RValue.isNull of the
 * result in a scalar logical.
 */
package org.pelretra.r.stdlib.isas;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueVector;

public class PrimitiveIsNull implements RPrimitive {

  
  @Override
  public RValueContainer exec(RExecutor executor, REnvironment env,
      String functionName) throws RExecException {
    RValue valLeft = env.getReadonlyValue(executor, "x");
    // The stored binding is evaluated first, so a value that still needs evaluation is resolved
    // before isNull inspects it.
    valLeft = executor.evaluateToValueReadonly(env, valLeft);
    return new RValueContainer(RValueVector.createScalar(RValue.isNull(valLeft)));
  }

}
