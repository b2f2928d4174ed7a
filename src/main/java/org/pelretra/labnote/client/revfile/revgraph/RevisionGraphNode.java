package org.pelretra.labnote.client.revfile.revgraph;

import org.pelretra.labnote.client.revfile.Revision;

public class RevisionGraphNode {
	public Revision rev;
	public double x; // layout position
	public double y;
	public boolean existsLocally;
	public boolean existsRemote;
	public boolean workingCopy;
	/**
	 * Only grows during layout, via Math.max.
	 */
	public int level = 0; // the 'level' in the DAG in terms of the longest path from a head
	/**
	 * Width and height start at 0, so nodeAtPoint matches nothing until they are set.
	 */
	public double width;
	public double height;

	public RevisionGraphNode(Revision rev) {
		this.rev = rev;
	}

	public boolean isNotStored() {
		if (!existsLocally && !existsRemote) return true;
		return false;
	}
}
