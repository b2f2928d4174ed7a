package org.pelretra.chemistry.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Atoms and the bonds between them, both kept in insertion order.
 */
public class Molecule {

	private List<Atom> atoms = new ArrayList<Atom>();
	private List<Bond> bonds = new ArrayList<Bond>();

	public Molecule() {
	}

	/**
	 * Deep copy: new atoms and new bonds joining the copied atoms.
	 */
	public Molecule(Molecule m) {
		IdentityHashMap<Atom, Atom> map = new IdentityHashMap<Atom, Atom>();
		for (Atom a : m.atoms) {
			Atom c = new Atom(a);
			map.put(a, c);
			atoms.add(c);
		}
		for (Bond b : m.bonds)
			bonds.add(new Bond(map.get(b.getFrom()), map.get(b.getTo()), b.getOrder()));
	}

	/**
	 * Takes over the other molecule's atoms and bonds (the same objects) into new lists.
	 */
	public void shallowCopy(Molecule m) {
		atoms = new ArrayList<Atom>(m.atoms);
		bonds = new ArrayList<Bond>(m.bonds);
	}

	public void addAtom(Atom a) {
		atoms.add(a);
	}

	public void addBond(Bond b) {
		bonds.add(b);
	}

	public Atom getAtom(int i) {
		return atoms.get(i);
	}

	public Bond getBond(int i) {
		return bonds.get(i);
	}

	public int getAtomsCount() {
		return atoms.size();
	}

	public int getBondsCount() {
		return bonds.size();
	}

	public List<Atom> getAtoms() {
		return atoms;
	}

	public List<Bond> getBonds() {
		return bonds;
	}

	/**
	 * Index of the atom by identity, -1 if not in this molecule.
	 */
	public int indexOf(Atom a) {
		for (int i = 0; i < atoms.size(); i++)
			if (atoms.get(i) == a)
				return i;
		return -1;
	}

	public void translate(double dx, double dy, double dz) {
		for (Atom a : atoms)
			a.setPosition(a.getX() + dx, a.getY() + dy, a.getZ() + dz);
	}
}
