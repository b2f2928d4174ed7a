/*
 * A document object holding a single Molecule, persisted as MDL text inside a tuple named "mdl".
 * It reports no blobs, adds no search text and offers no merger. Equality is decided by comparing
 * freshly written MDL text.
 */
package org.pelretra.labnote.client.docobject.chem;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Set;

import org.pelretra.chemistry.core.Molecule;
import org.pelretra.chemistry.io.MDLReader;
import org.pelretra.chemistry.io.MDLwriter;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;

public class DocumentObjectChemSketch extends DocumentObject {

	public Molecule mol = new Molecule();

	@Override
	public void fromTuple(TupleFormat xml) {
		try {
			// Index 1 of the "mdl" tuple holds the text, matching what toTuple adds. IOException
			// is rethrown unchecked.
			StringReader r = new StringReader(xml.findTuple("mdl").getString(1));
			mol = MDLReader.parse(r);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void getBlobReferences(Set<BlobID> refs) {
		// none
	}

	@Override
	public void toTuple(TupleFormat tf) {
		// The MDL writer fills an in-memory buffer, whose full contents become the stored string.
		StringWriter w = new StringWriter();
		(new MDLwriter()).write(mol, w);
		w.flush();
		String mdlstring = w.getBuffer().toString();
		System.out.println("--------------------" + tf);
		tf.addElement(new TupleFormat("mdl", mdlstring));
	}

	@Override
	public void getSearchFullText(StringBuilder sb) {
	}

	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return null;
	}

	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
	}

	/**
	 * Compares the molecules by their MDL text, as they are stored
	 */
	@Override
	public boolean equals(Object obj) {
		// The cast below relies on documentObjectEquals having accepted obj. Any difference in the
		// written MDL, including atom order, makes the objects unequal.
		if (documentObjectEquals(obj)) {
			StringWriter a = new StringWriter();
			StringWriter b = new StringWriter();
			(new MDLwriter()).write(mol, a);
			(new MDLwriter()).write(((DocumentObjectChemSketch) obj).mol, b);
			return a.toString().equals(b.toString());
		}
		return false;
	}

	/**
	 * A molecule with zero atoms counts as empty, whatever else it holds.
	 */
	public boolean isEmpty() {
		if (mol.getAtomsCount() == 0) return true;
		return false;
	}

}
