/*
 * Implements an R primitive that creates a plot, hands its image to the document feedback, and
 * returns it as a Java value that the other lplot primitives read back as their plot argument.
 */
package org.pelretra.labnotePostload.rprim;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueJava;

/**
 * Create a new LPlot
 */
public class LSPrimitiveLPlotNew extends LSPrimitive{

	@Override
	public RValueContainer exec(RExecutor exec, REnvironment env, String name)	throws RExecException {
		RPlot p=new RPlot();
		RValueJava v=new RValueJava(p,"Labstory Plot");
		
		feedback.added(p.img);
		
		return new RValueContainer(v);
	}
}
