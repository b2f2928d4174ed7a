/*
 * Pairs a template Molecule with the index of the atom used for atom-based attachment and the
 * index of the bond used for bond fusion. Both indices default to 0.
 */
package org.pelretra.labnote.client.docobject.chem;

import org.pelretra.chemistry.core.Molecule;

public class InsertionMol {
	public Molecule mol;
	public int replaceAtom = 0;
	public int replaceBond = 0;

	public InsertionMol() {
		mol = new Molecule();
	}

	public InsertionMol(Molecule mol) {
		this.mol = mol;
	}

	public InsertionMol(Molecule mol, int replaceAtom, int replaceBond) {
		this.mol = mol;
		this.replaceAtom = replaceAtom;
		this.replaceBond = replaceBond;
	}

	/**
	 * Wraps a Molecule built from m.mol rather than sharing the reference, and copies both
	 * indices.
	 */
	public InsertionMol(InsertionMol m) {
		this.mol = new Molecule(m.mol);
		this.replaceAtom = m.replaceAtom;
		this.replaceBond = m.replaceBond;
	}
}
