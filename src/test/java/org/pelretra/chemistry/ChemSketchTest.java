/*
 * Tests the chemistry sketch object. A molecule built from ring templates and a charged atom is
 * saved to the document tuple format and read back, and MDL text is used to compare the two
 * structures. A second test checks that the element colour comes as a fresh array and that atoms
 * compare by identity.
 */
package org.pelretra.chemistry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.pelretra.chemistry.core.Atom;
import org.pelretra.chemistry.core.ElementData;
import org.pelretra.chemistry.core.Molecule;
import org.pelretra.chemistry.io.MDLReader;
import org.pelretra.chemistry.io.MDLwriter;
import org.pelretra.labnote.client.docobject.chem.ChemDrawStructGen;
import org.pelretra.labnote.client.docobject.chem.ChemDrawUtil;
import org.pelretra.labnote.client.docobject.chem.DocumentObjectChemSketch;
import org.pelretra.labnote.client.docobject.chem.InsertionMol;
import org.pelretra.labnote.client.document.TupleFormat;

public class ChemSketchTest {

	/**
	 * Gives the MDL text of a molecule, which serves as the comparable form of a structure
	 * throughout these tests.
	 */
	private static String mdl(Molecule m) {
		StringWriter w = new StringWriter();
		new MDLwriter().write(m, w);
		return w.toString();
	}

	/**
	 * A benzene template is placed, a pentagon fused on one of its bonds and a charged nitrogen
	 * attached, as the sketch view does; the sketch section stores MDL and reads it back
	 */
	@Test
	public void ringTemplatesRoundTripThroughMdl() throws Exception {
		DocumentObjectChemSketch sketch = new DocumentObjectChemSketch();
		InsertionMol hex = new InsertionMol(ChemDrawStructGen.createMolHexDouble(ChemDrawUtil.normalBondLength));
		hex.mol.translate(2, 1, 0);
		ChemDrawStructGen.appendMolecule(hex.mol, sketch.mol);
		InsertionMol penta = new InsertionMol(ChemDrawStructGen.createMolPenta(ChemDrawUtil.normalBondLength));
		// Bond 2 of the placed hexagon is replaced, fusing the pentagon onto it.
		ChemDrawStructGen.attachMoleculeReplaceBond(penta, sketch.mol, sketch.mol.getBond(2), ChemDrawUtil.normalBondLength, true);
		Molecule n = new Molecule();
		Atom an = new Atom();
		an.setElem(ElementData.atomicNumberFromSymbol("N"));
		an.setCharge(1);
		n.addAtom(an);
		// The nitrogen is attached to sketch atom 0 by a new bond at angle Math.PI.
		ChemDrawStructGen.attachMoleculeAddBond(new InsertionMol(n), sketch.mol, sketch.mol.getAtom(0), Math.PI, 1.0);
		// Atom count: 6 hexagon atoms, 3 new pentagon atoms and the nitrogen make 10. Bond count:
		// 6 hexagon bonds, 4 new pentagon bonds and the bond to nitrogen make 11. So the fused
		// pentagon shares one bond and both its atoms with the hexagon.
		assertEquals(10, sketch.mol.getAtomsCount());
		assertEquals(11, sketch.mol.getBondsCount());

		TupleFormat tf = new TupleFormat();
		sketch.toTuple(tf);
		DocumentObjectChemSketch back = new DocumentObjectChemSketch();
		back.fromTuple(TupleFormat.parseString(tf.toString()));
		// Equal MDL text shows the tuple round trip kept everything MDL records: atoms, bonds,
		// orders and coordinates.
		assertEquals(mdl(sketch.mol), mdl(back.mol));
		// Index 9 is the last of the 10 atoms, the nitrogen added last.
		Atom bn = back.mol.getAtom(9);
		assertEquals("N", ElementData.symbol(bn.getElementNum()));
		assertEquals(1, bn.getCharge());
		assertEquals(1.0, bn.getX(), 1e-4);
		assertEquals(2, back.mol.getBond(1).getOrder());
		assertEquals(back.mol.getAtom(3), back.mol.getBond(6).getFrom());
		assertEquals(back.mol.getAtom(2), back.mol.getBond(9).getTo());
		// Writing, parsing and writing again must give the same MDL text.
		assertEquals(mdl(back.mol), mdl(MDLReader.parse(new StringReader(mdl(back.mol)))));
	}

	/**
	 * The view writes into the colour it gets; atoms with equal fields stay distinct map keys
	 */
	@Test
	public void colourIsCopyAndAtomsAreIdentities() {
		// The returned array is overwritten here, and the next call must still give the original
		// values, so color hands out a fresh copy each time.
		int[] h = ElementData.color(1);
		h[0] = h[1] = h[2] = 0;
		assertArrayEquals(new int[] { 255, 255, 255 }, ElementData.color(1));
		Atom a = new Atom();
		// A copy of an atom is not equal to its source, so equals compares identity and
		// equal-looking atoms stay separate map keys.
		assertFalse(a.equals(new Atom(a)));
	}
}
