package org.pelretra.r.exec;

import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueVector;

/**
 * Perform binary operations on values.
 * 
 *
 */
public class ROperators
{

    /**
     * Only vector-with-vector and matrix-with-matrix operations are supported; element rules are in
     * RValueVector.applyBinOp and RValueMatrix.applyBinOp, and anything else throws naming both types.
     */
    public static RValue applyBinOp(RValue valLeft, String op, RValue valRight) throws RExecException
    {
        if(valLeft instanceof RValueVector && valRight instanceof RValueVector)
        {
            RValueVector a=(RValueVector)valLeft;
            RValueVector b=(RValueVector)valRight;
            
            return RValueVector.applyBinOp(a,op,b);
        }
        else if(valLeft instanceof RValueMatrix && valRight instanceof RValueMatrix)
            return RValueMatrix.applyBinOp((RValueMatrix)valLeft,op,(RValueMatrix)valRight);
        else
            throw new RExecException("unsupported operation on "+valLeft.getHumanReadbleType()+" vs "+valRight.getHumanReadbleType());
    }
}
