package org.pelretra.citeproclight.io;

import java.io.IOException;
import java.util.LinkedList;

import org.pelretra.citeproclight.record.CitationRecord;

/**
 * STAND-IN: the citation chooser of the Mendeley desktop program, which is not installed on this
 * machine. It has only what its caller needs and always reports that the program cannot be
 * reached.
 */
public class MendeleyDesktopClient {

	/**
	 * Would let the user pick citations in the desktop program; throws IOException as the
	 * program is not running.
	 */
	public static LinkedList<CitationRecord> openCitationChooser() throws IOException {
		throw new IOException("Mendeley Desktop is not available");
	}
}
