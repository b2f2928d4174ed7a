/*
 * Evaluates R probability distribution calls through RExecutorTest.run and compares each printed
 * number with a known value within a tolerance.
 */
package org.pelretra.r.stdlib.stats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.pelretra.r.exec.RExecutorTest;

/**
 * Distribution functions called from R, checked against known values
 */
public class CommonProbDistTest {

	private static double eval(String code) throws Exception {
		// Commas are removed from the printed value so that Double.parseDouble can read it.
		return Double.parseDouble(RExecutorTest.run(code).replace(",", ""));
	}

	@Test
	public void distributions() throws Exception {
		assertEquals(0.9750021, eval("pnorm(1.96)"), 1e-6);
		assertEquals(1.959964, eval("qnorm(0.975)"), 1e-6);
		// C(5,2) / 2^5 = 10/32 = 0.3125.
		assertEquals(0.3125, eval("dbinom(2, size=5, prob=0.5)"), 1e-9);
		assertEquals(0.0249979, eval("pnorm(1.96, lower.tail=FALSE)"), 1e-6);
		assertEquals(0.0366940, eval("pt(-2, df=10)"), 1e-6);
	}

	@Test
	public void exponentialTakesRate() throws Exception {
		assertEquals(2 * Math.exp(-2), eval("dexp(1, rate=2)"), 1e-9);
	}

	@Test
	public void hypergeometricTakesWhiteBlackDrawn() throws Exception {
		// 3 white and 2 black balls, 2 drawn: P(1 white) = 3*2/10
		assertEquals(0.6, eval("dhyper(1, m=3, n=2, k=2)"), 1e-9);
		// rhyper draws at random, so only the count of five values is checked, with zero
		// tolerance.
		assertEquals(5, eval("length(rhyper(5, 5, 10, 4))"), 0);
	}

	@Test
	public void geometricLogisticNegativeBinomial() throws Exception {
		// dgeom(2, 0.5) = 0.5^2 * 0.5 = 0.125.
		assertEquals(0.125, eval("dgeom(2, 0.5)"), 1e-9);
		assertEquals(0.5, eval("plogis(0)"), 1e-9);
		// dnbinom(3, 2, 0.5) = C(4,3) * 0.5^5 = 4/32 = 0.125.
		assertEquals(0.125, eval("dnbinom(3, 2, 0.5)"), 1e-9);
	}
}
