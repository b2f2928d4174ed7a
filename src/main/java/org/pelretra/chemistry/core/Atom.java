package org.pelretra.chemistry.core;

/**
 * An atom of a molecule: element, formal charge and position. Equality is identity, since atoms
 * are used as map keys while the drawing moves them.
 */
public class Atom {

	private int elem = 6;
	private int charge = 0;
	private double x, y, z;

	public Atom() {
	}

	/**
	 * Copy of element, charge and position.
	 */
	public Atom(Atom a) {
		elem = a.elem;
		charge = a.charge;
		x = a.x;
		y = a.y;
		z = a.z;
	}

	public int getElementNum() {
		return elem;
	}

	public void setElem(int atomicNumber) {
		elem = atomicNumber;
	}

	public int getCharge() {
		return charge;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public void setPosition(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
