/*
 * Implements an R primitive that adds one point set to a plot's image from equal-length x and y
 * vectors, paired by index.
 */
package org.pelretra.labnotePostload.rprim;

import org.pelretra.labnote.client.docobject.image.ImElemPointset;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.value.RAtomicType;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueVector;

/**
 * Draw points on LPlot
 *
 */
public class LSPrimitiveLPlotPoints extends LSPrimitive{

	@Override
	public RValueContainer exec(RExecutor exec, REnvironment env, String name) throws RExecException {
		RPlot plot=env.getReadonlyValueJava(exec,"plot",RPlot.class);
		
		RValueVector valX = env.getReadonlyValueVector(exec, "x").convertReadOnly(RAtomicType.DOUBLE);
		RValueVector valY = env.getReadonlyValueVector(exec, "y").convertReadOnly(RAtomicType.DOUBLE);

		// A length mismatch is rejected before anything is added to the image.
		if(valX.size()!=valY.size())
			throw new RExecException("X and Y vectors are not the same length");
		
		ImElemPointset elem=new ImElemPointset();
		
		double arrX[]=(double[]) valX.getInternalArray();
		double arrY[]=(double[]) valY.getInternalArray();
		
		for(int i=0;i<valX.size();i++)
			elem.addPoint((float)arrX[i],-(float)arrY[i]);
		plot.img.objects.add(elem);
		
		return RValue.NULL;
	}
}
