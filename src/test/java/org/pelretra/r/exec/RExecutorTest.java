/*
 * Parses R source with RParser, runs it with RExecutor in a fresh environment, captures the
 * printed values and compares the output text. The run helper is also used by the distribution
 * tests. The cases cover evaluation, errors, return, argument binding, operator precedence, NA
 * handling and matrix printing.
 */
package org.pelretra.r.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.pelretra.r.parser.ParseException;
import org.pelretra.r.parser.RParser;

/**
 * R code parsed and run the way the console does it: RParser, then RExecutor.exec on the
 * environment holding the standard library.
 */
public class RExecutorTest {

	/**
	 * Runs code in a fresh environment and returns what it printed, one line per value
	 */
	public static String run(String code) throws Exception {
		// Each call builds its own environment, so no variables carry over between calls.
		REnvironment env = new REnvironment();
		RExecutor exec = new RExecutor(env);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exec.os = new PrintStream(out, true, "UTF-8");
		exec.exec(env, new RParser().parse(code));
		// Trailing whitespace, including the last newline, is cut, so the expected strings end
		// without a newline.
		return out.toString("UTF-8").replaceAll("\\s+$", "");
	}

	@Test
	public void parsesAndEvaluates() throws Exception {
		// Assignments print nothing, and every other top-level value prints a line: sum 6, sqrt 4,
		// x[2] 2, t 6, and m[2,1] 2 because matrix fills column by column.
		String out = run("x <- c(1,2,3); sum(x); sqrt(16); print(x); x[2]; typeof(x); length(x); "
				+ "if (sum(x) > 5) \"big\" else \"small\"; t <- 0; for (i in x) { t <- t + i }; t; "
				+ "m <- matrix(c(1,2,3,4), nrow=2); length(m); is.vector(m); dim(m); m[2,1]\n"
				+ "n <- 0; while (n < 3) n <- n + 1\nn");
		assertEquals("6\n4\n 1 2 3\n2\n\"double\"\n3\n\"big\"\n6\n4\nfalse\n 2 2\n2\n3", out);
	}

	@Test
	public void reportsParseAndExecutionErrors() throws Exception {
		try {
			// The unclosed expression fails in the parser, before anything runs.
			run("x <- (1 + ");
			fail();
		} catch (ParseException e) {
		}
		try {
			run("stop(\"bad \", \"input\")");
			fail();
		} catch (RExecException e) {
			// The message for stop is each argument quoted, written one after another.
			assertEquals("\"bad \"\"input\"", e.getMessage());
		}
		try {
			run("y + 1");
			fail();
		} catch (RExecException e) {
			assertTrue(e.getMessage().contains("Missing variable: y"));
		}
	}

	@Test
	public void returnLeavesFunction() throws Exception {
		// The 99 after return is never reached, so f(3) prints 6.
		assertEquals("6", run("f <- function(a){return(a*2); 99}; f(3)"));
		assertEquals("1\n2", run("g <- function(a){ if (a < 0) { return(1) }; 2 }; g(-1); g(1)"));
	}

	@Test
	public void argumentsBindAsInR() throws Exception {
		// b defaults to a*2, so f(1) is 1 + 2 = 3; in g the unnamed 2 goes to b, the only
		// parameter left; return() with no value gives NULL.
		assertEquals("3\n2\ntrue", run("f <- function(a, b=a*2) a+b; f(1); g <- function(a, b) b; g(a=1, 2); "
				+ "h <- function() return(); is.null(h())"));
	}

	@Test
	public void warningDoesNotAbort() throws Exception {
		// The warning prints nothing to the captured stream, and evaluation goes on.
		assertEquals("2", run("warning(\"careful\"); 1 + 1"));
	}

	@Test
	public void comparesAndMakesSequences() throws Exception {
		// Logical values are padded to the width of false, so true gets two leading spaces.
		assertEquals("  true false false", run("c(1,2,3) < 2"));
		assertEquals("  true  true false", run("c(1,2,3) <= 2"));
		assertEquals(" 1 2 3", run("1:3"));
	}

	@Test
	public void lineStartingWithOperatorIsNewCommand() throws Exception {
		// A line starting with - or ( begins a new command rather than continuing the previous
		// one, so a stays 5.
		assertEquals("-3\n5", run("a <- 5\n-3\na"));
		assertEquals("2", run("b <- 2\n(b)"));
		assertEquals("-1", run("f <- function() {\nfor (i in 1:2) {\n}\n-1\n}\nf()"));
	}

	@Test
	public void loopBodyOnNextLineOverDescendingSequence() throws Exception {
		assertEquals("3\n2\n1", run("for (i in 3:1)\n  print(i)"));
	}

	@Test
	public void operatorsGroupAndBindAsInR() throws Exception {
		// 10-3-2 groups from the left to 5, 8/4/2 to 1, and : binds before *, so 1:3*2 gives 2 4
		// 6.
		assertEquals("5\n1\n 2 4 6", run("10-3-2; 8/4/2; 1:3*2"));
		// -2^2 is -(2^2) = -4, and ^ groups from the right, so 2^3^2 = 2^9 = 512.
		assertEquals("8\n-4\n512", run("2^3; -2^2; 2^3^2"));
		assertEquals("  true false\n true true", run("c(TRUE,FALSE) & c(TRUE,TRUE); c(TRUE,FALSE) | c(TRUE,TRUE)"));
	}

	@Test
	public void comparisonsBindTighterThanElementwiseAndOr() throws Exception {
		assertEquals(" false  true  true false\ntrue\n false  true  true false",
				run("x <- c(4, 9, 16, 25); x > 5 & x < 20; y <- 3; y == 3 | y == 4; z <- x > 5 & x < 20; z"));
	}

	@Test
	public void naStaysNAInArithmeticAndComparison() throws Exception {
		// Index 5 is out of range and gives NA, which stays NA after + 1 and after > 2.
		assertEquals("  2 NA  4\n false    NA  true", run("x <- c(1, 2, 3)[c(1, 5, 3)]; x + 1; x > 2"));
	}

	@Test
	public void matrixIndexOperatorsAndType() throws Exception {
		// matrix(1:6, 2) has columns (1,2), (3,4) and (5,6); each row prints with a trailing space
		// and a blank line follows the matrix; mm[2,3] is 6 + 6 = 12.
		assertEquals("3 5 \n4 6 \n\n12\n\"double\"\ntrue", run("m <- matrix(1:6, 2); m[1:2,2:3]; mm <- m+m; mm[2,3]; typeof(m); is.null(dimnames(m))"));
		assertEquals("true", run("is.null(dim(c(1, 2, 3)))"));
	}

	@Test
	public void matricesCompareCellByCell() throws Exception {
		assertEquals("false false \nfalse false \n\ntrue true \ntrue true", run("m <- matrix(1:4, 2); m > m; m == m"));
	}
}
