package org.pelretra.labnote.client.revfile.revgraph;

/**
 * The smallest rectangle holding every node of a revision graph
 */
public class RevisionGraphBounds {
	public final double minX, maxX, minY, maxY;

	public RevisionGraphBounds(double minX, double maxX, double minY, double maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}
}
