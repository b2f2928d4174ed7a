/*
 * Runs script text, with a feedback handle and an output stream.
 */
package org.pelretra.labnote.client.docobject.script;

import java.io.PrintStream;

public interface LabstoryRinterface {
	public void init(LabstoryRFeedback r);
	public void setOS(PrintStream s);
	public void exec(String s);
}
