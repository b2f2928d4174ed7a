package org.pelretra.chemistry.core;

/**
 * A bond between two atoms. Order 1, 2, 3 are single, double and triple bonds, 4 aromatic.
 */
public class Bond {

	private Atom from, to;
	private int order;

	public Bond(Atom from, Atom to, int order) {
		this.from = from;
		this.to = to;
		this.order = order;
	}

	public Atom getFrom() {
		return from;
	}

	public void setFrom(Atom from) {
		this.from = from;
	}

	public Atom getTo() {
		return to;
	}

	public void setTo(Atom to) {
		this.to = to;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
