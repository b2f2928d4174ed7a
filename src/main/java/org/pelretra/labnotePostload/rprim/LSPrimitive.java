package org.pelretra.labnotePostload.rprim;

import org.pelretra.labnote.client.docobject.script.LabstoryRFeedback;
import org.pelretra.r.stdlib.RPrimitive;

/**
 * A primitive that reaches the document through the script's feedback.
 */
public abstract class LSPrimitive implements RPrimitive {

	protected LabstoryRFeedback feedback;

	public void setContext(LabstoryRFeedback feedback) {
		this.feedback = feedback;
	}
}
