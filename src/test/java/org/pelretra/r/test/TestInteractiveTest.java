/*
 * Drives a TestInteractive console on the Swing event thread by entering one valid R line and one
 * unbalanced one, then checks the output area for the echoed line with its result 6 and for a
 * parse error.
 */
package org.pelretra.r.test;

import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The Swing console (needs a display: the README's test command runs under Xvfb)
 */
public class TestInteractiveTest {

	@Test
	public void consoleEvaluatesLines() throws Exception {
		// A one-element array lets the lambda hand the console out to the checks that run after
		// invokeAndWait returns.
		final TestInteractive[] console = new TestInteractive[1];
		SwingUtilities.invokeAndWait(() -> {
			console[0] = new TestInteractive();
			console[0].tfInput.setText("x <- c(1,2,3); sum(x)");
			console[0].tfInput.postActionEvent();
			console[0].tfInput.setText("x <- (");
			console[0].tfInput.postActionEvent();
			console[0].dispose();
		});
		String out = console[0].textout.getText();
		assertTrue(out, out.contains("@ x <- c(1,2,3); sum(x)\n6\n"));
		assertTrue(out, out.contains("PARSE ERROR"));
	}
}
