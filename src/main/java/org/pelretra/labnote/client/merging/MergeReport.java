package org.pelretra.labnote.client.merging;

import java.util.LinkedList;
import java.util.List;

/**
 * Collects the conflicts met while merging. A merge without conflicts is OK and can be stored
 * without asking the user.
 */
public class MergeReport {
	private List<String> log=new LinkedList<String>();
	private boolean conflict=false;

	public void addConflictMessage(String message) {
		conflict=true;
		log.add(message);
	}

	public boolean mergeOK() {
		return !conflict;
	}

	public List<String> getLog() {
		return log;
	}
}
