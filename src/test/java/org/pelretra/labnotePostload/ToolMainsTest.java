/*
 * Runs the DocumentIndexerTextLucene and EmailSenderDesktop mains with no arguments and checks the
 * text they print to standard output.
 */
package org.pelretra.labnotePostload;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.pelretra.labnote.email.EmailSenderDesktop;

/**
 * The small programs with a main of their own
 */
public class ToolMainsTest {

	@Test
	public void indexerAndEmailMainsRun() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a throwing main does not
		// leave it redirected for later tests.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			DocumentIndexerTextLucene.main(new String[0]);
			EmailSenderDesktop.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// The captured text is used as the failure message, so it shows what was printed when
		// TermRangeQuery is absent.
		assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("TermRangeQuery"));
	}
}
