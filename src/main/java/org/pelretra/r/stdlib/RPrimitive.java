package org.pelretra.r.stdlib;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.value.RValueContainer;

/**
 * A built-in function, called as .Primitive("name"). It reads its arguments by name from env, the
 * environment of the R function that wraps it. The library scripts are loaded beside this class.
 */
public interface RPrimitive {
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException;
}
