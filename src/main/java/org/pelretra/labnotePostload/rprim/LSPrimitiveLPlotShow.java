package org.pelretra.labnotePostload.rprim;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;

/**
 * Show LPlot on notebook
 *
 */
public class LSPrimitiveLPlotShow extends LSPrimitive{

	/**
	 * Registered so that scripts calling show succeed. It only returns NULL.
	 */
	@Override
	public RValueContainer exec(RExecutor exec, REnvironment env, String name)	throws RExecException {
		//Do nothing - the plot is automatically displayed anyway
		return RValue.NULL;
	}
}
