/*
 * Implements an is-vector test. It reads the argument x and returns a scalar logical, TRUE only
 * for RValueVector instances.
 */
package org.pelretra.r.stdlib.isas;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueVector;

public class PrimitiveIsVector implements RPrimitive {

  
  @Override
  public RValueContainer exec(RExecutor executor, REnvironment env,
      String functionName) throws RExecException {
    RValue valLeft = env.getReadonlyValue(executor, "x");
    // No evaluation step precedes the check, and no matrix branch exists here as it does in the
    // is-atomic test, so anything not held as an RValueVector gives FALSE.
    if (valLeft instanceof RValueVector) {
      return new RValueContainer(RValueVector.createScalar(true));
    }

    return new RValueContainer(RValueVector.createScalar(false));
  }

}
