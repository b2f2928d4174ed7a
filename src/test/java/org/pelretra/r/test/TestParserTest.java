package org.pelretra.r.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * TestParser runs its script test1.R to the end
 */
public class TestParserTest {

	@Test
	public void runsTest1() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			TestParser.main(new String[0]);
		} finally {
			// Restored in finally so that a failing run does not leave later output going into the
			// buffer.
			System.setOut(old);
		}
		String s = out.toString("UTF-8");
		assertFalse(s, s.contains("Exception"));
		assertTrue(s, s.contains("\n0.3125\n"));
		assertTrue(s, s.trim().endsWith("8"));
	}
}
