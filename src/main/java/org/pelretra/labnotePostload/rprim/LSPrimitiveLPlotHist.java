/*
 * Implements an R primitive that draws a histogram into a plot made by labstory.lplot.new: the
 * data vector is read as doubles, binned by RHistogramCalc with the requested break count, and its
 * bars are added to the plot's image.
 */
package org.pelretra.labnotePostload.rprim;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.value.RAtomicType;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueVector;

/**
 * Draw a histogram on LPlot
 *
 */
public class LSPrimitiveLPlotHist extends LSPrimitive{

	@Override
	public RValueContainer exec(RExecutor exec, REnvironment env, String name)	throws RExecException {
		RPlot plot=env.getReadonlyValueJava(exec,"plot",RPlot.class);
		
		RValueVector valData = env.getReadonlyValueVector(exec, "data").convertReadOnly(RAtomicType.DOUBLE);
		RValueVector valBreaks = env.getReadonlyValueVector(exec, "breaks").convertReadOnly(RAtomicType.INTEGER);
		
		double arrX[]=(double[]) valData.getInternalArray();
		
		RHistogramCalc calc=new RHistogramCalc();
		for(double x:arrX)
			calc.addPoint(x);
		
		int breaks=RValueVector.getAsScalarInt(valBreaks);
		// With data present and fewer than 2 breaks, this throws IllegalArgumentException, not
		// RExecException.
		calc.computeBreaks(breaks);
		calc.render(plot.img);
		
		return RValue.NULL;
	}
}
