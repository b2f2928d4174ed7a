/*
 * Builds small carbon-ring templates and grafts them into a target Molecule in one of three ways:
 * a new single bond, replacing one atom, or fusing onto an existing bond. createMolN places n
 * carbons on a regular polygon in the XY plane, with atom 0 at the origin and bond i joining atoms
 * i and i+1. The attach methods first move the source molecule in place by rotating it, then
 * translating it. They then add its atoms and bonds to the target, rewiring bond ends onto the
 * target's atoms.
 */
package org.pelretra.labnote.client.docobject.chem;

import java.util.HashMap;

import javax.vecmath.Vector2d;

import org.pelretra.chemistry.core.Atom;
import org.pelretra.chemistry.core.Bond;
import org.pelretra.chemistry.core.ElementData;
import org.pelretra.chemistry.core.Molecule;
import org.pelretra.labnote.util.Matrix2d;

public class ChemDrawStructGen {

	private static InsertionMol createMolN(double bondDist, int n) {
		Molecule mol = new Molecule();

		// d is the circumradius of a regular n-gon with side bondDist. For n=6, sin(π/6)=0.5, so
		// d=bondDist.
		double d = bondDist / (2.0 * Math.sin(Math.PI / n));
		for (int i = 0; i < n; i++) {
			Atom a = new Atom();
			a.setElem(ElementData.atomicNumberFromSymbol("C"));
			mol.addAtom(a);
			// Angles start at -π, so atom 0 sits at (cos(-π)·d + d, 0) = (0, 0) and the ring is
			// centred at (d, 0). attachMoleculeAddBond relies on that origin atom.
			double ang = (double) i * 2 * Math.PI / n - Math.PI;
			a.setPosition(Math.cos(ang) * d + d, Math.sin(ang) * d, 0.0);
		}

		for (int i = 0; i < n; i++) {
			// The modulo closes the ring: with n=5 the last bond joins atoms 4 and 0. Bond index i
			// therefore always spans atoms i and i+1, which the double-bond variants depend on.
			Bond b = new Bond(mol.getAtom(i), mol.getAtom((i + 1) % n), 1);
			mol.addBond(b);
		}

		return new InsertionMol(mol);
	}

	public static InsertionMol createMolHex(double bondDist) {
		return createMolN(bondDist, 6);
	}

	public static InsertionMol createMolPenta(double bondDist) {
		return createMolN(bondDist, 5);
	}

	public static InsertionMol createMolPentaDouble(double bondDist) {
		InsertionMol mol = createMolN(bondDist, 5);

		// Bonds 1 and 3 join atoms 1–2 and 3–4, so the two double bonds never share an atom.
		mol.mol.getBond(1).setOrder(2);
		mol.mol.getBond(3).setOrder(2);
		return mol;
	}

	public static InsertionMol createMolSquare(double bondDist) {
		return createMolN(bondDist, 4);
	}

	public static InsertionMol createMolTriangle(double bondDist) {
		return createMolN(bondDist, 3);
	}

	public static InsertionMol createMolHexDouble(double bondDist) {
		InsertionMol mol = createMolN(bondDist, 6);

		// Bonds 1, 3 and 5 become double and 0, 2 and 4 stay single, giving alternating orders
		// around the six-ring.
		for (int i = 0; i < 6; i++) {
			int order = (i % 2 == 0) ? 1 : 2;
			mol.mol.getBond(i).setOrder(order);
		}
		return mol;
	}

	public static InsertionMol createMolPentaStraight(double bondDist) {
		Molecule mol = new Molecule();

		for (int i = 0; i < 5; i++) {
			Atom a = new Atom();
			a.setElem(ElementData.atomicNumberFromSymbol("C"));
			mol.addAtom(a);
		}

		for (int i = 0; i < 5; i++) {
			Bond b = new Bond(mol.getAtom(i), mol.getAtom((i + 1) % 5), 1);
			mol.addBond(b);
		}

		// With b = bondDist the layout is atom 0 at (0,0), atoms 1 and 4 at (b, ∓b/2), and atoms 2
		// and 3 at (2b, ∓b/2). Bond 2 (atoms 2–3) is the vertical edge of length b, which the
		// constructor marks as the replace bond.
		double y = bondDist / 2.0;
		double x = bondDist;
		double x2 = x + bondDist;

		mol.getAtom(0).setPosition(0, 0, 0);
		mol.getAtom(1).setPosition(x, -y, 0);
		mol.getAtom(4).setPosition(x, y, 0);
		mol.getAtom(2).setPosition(x2, -y, 0);
		mol.getAtom(3).setPosition(x2, y, 0);

		return new InsertionMol(mol, 0, 2);
	}

	/**
	 * Each atom's X and Y are transformed by the matrix from m.rot(angle), while Z is kept.
	 * Callers therefore translate before or after calling this, depending on which point must stay
	 * fixed.
	 */
	static private void rotateMolXY(Molecule mol, double angle) {
		Matrix2d m = new Matrix2d();
		m.rot(angle);

		for (int i = 0; i < mol.getAtomsCount(); i++) {
			Atom a = mol.getAtom(i);
			Vector2d v = new Vector2d(a.getX(), a.getY());
			m.transform(v);
			a.setPosition(v.x, v.y, a.getZ());
		}

	}

	/**
	 * srcAtom is never added to the target. Every source bond ending at srcAtom is redirected to
	 * targetAtom before all source bonds are added, so targetAtom takes srcAtom's place.
	 */
	static public void attachMoleculeReplaceAtom(Molecule srcMol, Atom srcAtom, Molecule targetMol, Atom targetAtom) {

		for (Atom a : srcMol.getAtoms()) {
			if (a != srcAtom) {
				targetMol.addAtom(a);
			}
		}

		for (Bond b : srcMol.getBonds()) {
			if (b.getFrom() == srcAtom) {
				b.setFrom(targetAtom);
			}
			if (b.getTo() == srcAtom) {
				b.setTo(targetAtom);
			}
			targetMol.addBond(b);
		}

	}

	/**
	 * The order matters. Shifting by bdist along X puts the template's origin atom at (bdist, 0).
	 * The rotation about the origin swings it to distance bdist in direction angle, and the last
	 * translation moves that frame onto targetAtom. An empty template is ignored.
	 */
	static public void attachMoleculeAddBond(InsertionMol insMol, Molecule targetMol, Atom targetAtom, double angle, double bdist) {
		Molecule srcMol = insMol.mol;
		if (srcMol.getAtomsCount() == 0) return;

		Atom srcAtom = srcMol.getAtom(insMol.replaceAtom);
		srcMol.translate(bdist, 0, 0);
		rotateMolXY(srcMol, angle);
		srcMol.translate(targetAtom.getX(), targetAtom.getY(), targetAtom.getZ());
		attachMoleculeAdd(srcMol, srcAtom, targetMol, targetAtom);
	}

	/**
	 * atan2 returns radians in (-π, π] for the bond's direction from its from-atom to its to-atom.
	 */
	static private double getAngleOfBond(Bond b) {
		double dx = b.getTo().getX() - b.getFrom().getX();
		double dy = b.getTo().getY() - b.getFrom().getY();
		return Math.atan2(dy, dx);
	}

	static private double getAngleOfAtoms(Atom from, Atom to) {
		double dx = to.getX() - from.getX();
		double dy = to.getY() - from.getY();
		return Math.atan2(dy, dx);
	}

	/**
	 * The source is rotated by the difference of angles so its replace bond points along the
	 * target bond, read from→to when orientation is true and to→from otherwise. It is then
	 * translated so srcBond's from-atom lands on targetAtom. Rotating after translating would move
	 * that atom off targetAtom.
	 */
	static public void attachMoleculeReplaceBond(InsertionMol insMol, Molecule targetMol, Bond targetBond, double bdist, boolean orientation) {
		Molecule srcMol = insMol.mol;
		if (srcMol.getAtomsCount() == 0) return;

		Bond srcBond = srcMol.getBond(insMol.replaceBond);
		Atom targetAtom = orientation ? targetBond.getFrom() : targetBond.getTo();
		Atom srcAtom = srcBond.getFrom();

		double angleTarget = orientation ? getAngleOfAtoms(targetBond.getFrom(), targetBond.getTo()) : getAngleOfAtoms(targetBond.getTo(),
				targetBond.getFrom());
		double angleSource = getAngleOfBond(srcBond);

		rotateMolXY(srcMol, angleTarget - angleSource);
		srcMol.translate(-srcAtom.getX(), -srcAtom.getY(), -srcAtom.getZ());
		srcMol.translate(targetAtom.getX(), targetAtom.getY(), targetAtom.getZ());
		attachMoleculeReplaceBond(srcMol, srcBond, targetMol, targetBond, orientation);
	}

	/**
	 * The source is appended whole, then one single bond links srcAtom to targetAtom.
	 */
	static public void attachMoleculeAdd(Molecule srcMol, Atom srcAtom, Molecule targetMol, Atom targetAtom) {
		appendMolecule(srcMol, targetMol);
		Bond b = new Bond(srcAtom, targetAtom, 1);
		targetMol.addBond(b);
	}

	static public void appendMolecule(Molecule srcMol, Molecule targetMol) {
		for (Atom a : srcMol.getAtoms()) {
			targetMol.addAtom(a);
		}

		for (Bond b : srcMol.getBonds()) {
			targetMol.addBond(b);
		}

	}

	/**
	 * The two atoms of srcBond are skipped, and the map sends them to the target bond's ends
	 * (swapped when orientation is false). Every other atom maps to itself. srcBond itself is
	 * dropped because the target already has that bond; all other bonds are rewired through the
	 * map.
	 */
	private static void attachMoleculeReplaceBond(Molecule srcMol, Bond srcBond, Molecule targetMol, Bond targetBond, boolean orientation) {
		for (Atom a : srcMol.getAtoms()) {
			if (a != srcBond.getFrom() && a != srcBond.getTo()) {
				targetMol.addAtom(a);
			}
		}

		HashMap<Atom, Atom> map = new HashMap<Atom, Atom>();
		for (Atom a : srcMol.getAtoms()) {
			map.put(a, a);
		}
		if (orientation) {
			map.put(srcBond.getFrom(), targetBond.getFrom());
			map.put(srcBond.getTo(), targetBond.getTo());
		} else {
			map.put(srcBond.getFrom(), targetBond.getTo());
			map.put(srcBond.getTo(), targetBond.getFrom());

		}

		for (Bond b : srcMol.getBonds()) {
			if (b != srcBond) {
				b.setFrom(map.get(b.getFrom()));
				b.setTo(map.get(b.getTo()));
				targetMol.addBond(b);
			}
		}
	}
}
