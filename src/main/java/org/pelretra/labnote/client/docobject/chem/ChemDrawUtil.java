package org.pelretra.labnote.client.docobject.chem;

/**
 * Constants for drawing chemical sketches.
 */
public class ChemDrawUtil {
	/** length of a newly drawn bond, in molecule units */
	public static final double normalBondLength = 1.0;
}
