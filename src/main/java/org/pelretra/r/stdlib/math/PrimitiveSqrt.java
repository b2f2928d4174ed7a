/*
 * Implements square root. It reads x, delegates a vector or matrix to its own sqrt(), and wraps
 * the returned value in a new container.
 */
package org.pelretra.r.stdlib.math;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueVector;

public class PrimitiveSqrt implements RPrimitive {
  
  @Override
  public RValueContainer exec(RExecutor executor, REnvironment env,
      String functionName) throws RExecException {
    RValue valVar = env.getReadonlyValue(executor, "x");
    if (valVar instanceof RValueVector) {
      RValueVector vec = (RValueVector) valVar; 
      return new RValueContainer(vec.sqrt());
    }
    if (valVar instanceof RValueMatrix) {
      RValueMatrix vec = (RValueMatrix) valVar; 
      return new RValueContainer(vec.sqrt());
    }
 
    
    // Other types end in an unchecked RuntimeException, not the declared RExecException, so a
    // caller catching only RExecException will not handle it.
    throw new RuntimeException("Cannot subset type " + valVar.getHumanReadbleType());
  }

}
