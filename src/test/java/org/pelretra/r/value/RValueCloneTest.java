/*
 * Checks that cloneValue gives a double vector and an int matrix their own storage, so that a
 * write to the original's internal array afterwards leaves the copy's element unchanged.
 */
package org.pelretra.r.value;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Copies of vectors and matrices are independent of the original
 */
public class RValueCloneTest {

	@Test
	public void cloneVectorAndMatrix() throws Exception {
		RValueVector v = RValueVector.allocate(RAtomicType.DOUBLE, 2);
		((double[]) v.getInternalArray())[0] = 5;
		RValueVector vc = (RValueVector) v.cloneValue();
		((double[]) v.getInternalArray())[0] = 7;
		assertEquals(5.0, ((double[]) vc.getInternalArray())[0], 0);

		// A 2x2 matrix holds four elements, so index 3 is its last one.
		RValueMatrix m = RValueMatrix.allocate(RAtomicType.INTEGER, 2, 2);
		((int[]) m.getInternalArray())[3] = 4;
		RValueMatrix mc = (RValueMatrix) m.cloneValue();
		((int[]) m.getInternalArray())[3] = 1;
		assertEquals(4, ((int[]) mc.getInternalArray())[3]);
	}
}
