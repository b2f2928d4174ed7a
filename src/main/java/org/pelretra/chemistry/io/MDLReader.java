/*
 * Parses a V2000 molfile in fixed order: it skips three header lines, reads atom and bond counts
 * from fixed columns of the counts line, then reads exactly that many atom lines and bond lines,
 * and finally scans the property block. Atoms are added in file order, which lets the 1-based atom
 * numbers in bond and charge lines become list indices by subtracting one. Number fields go
 * through parseInt or parseDouble, so a field that does not parse raises an IOException naming the
 * bad text.
 */
package org.pelretra.chemistry.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.StringTokenizer;

import org.pelretra.chemistry.core.Atom;
import org.pelretra.chemistry.core.Bond;
import org.pelretra.chemistry.core.ElementData;
import org.pelretra.chemistry.core.Molecule;

/**
 * Reads an MDL molfile (V2000 connection table): atoms, bonds and "M  CHG" charges.
 */
public class MDLReader {

	public static Molecule parse(Reader r) throws IOException {
		BufferedReader br = new BufferedReader(r);
		// Three header lines
		for (int i = 0; i < 3; i++)
			readLine(br);

		String counts = readLine(br);
		// A V3000 file marks this line instead of giving usable counts in the fixed columns.
		if (counts.contains("V3000"))
			throw new IOException("MDL V3000 is not supported");
		// Counts occupy the first two 3-character columns, e.g. "  5  4  0..." gives 5 atoms and 4
		// bonds.
		int numAtoms = parseInt(col(counts, 0, 3));
		int numBonds = parseInt(col(counts, 3, 6));

		Molecule mol = new Molecule();
		for (int i = 0; i < numAtoms; i++) {
			String line = readLine(br);
			Atom a = new Atom();
			a.setPosition(parseDouble(col(line, 0, 10)), parseDouble(col(line, 10, 20)), parseDouble(col(line, 20, 30)));
			// Three 10-character coordinate columns come first, then after one blank the element
			// symbol sits in the next three columns.
			String sym = col(line, 31, 34);
			int elem = ElementData.atomicNumberFromSymbol(sym);
			if (elem == 0)
				throw new IOException("Unknown element: " + sym);
			a.setElem(elem);
			String chs = col(line, 36, 39);
			// A short line or blank column gives "", read as no charge code; e.g. code 3 gives
			// charge 4 - 3 = +1 and code 5 gives 4 - 5 = -1.
			int code = chs.isEmpty() ? 0 : parseInt(chs);
			// Codes 1-3 are +3..+1, 5-7 are -1..-3; 4 is a radical, no charge
			if (code != 0 && code != 4)
				a.setCharge(4 - code);
			mol.addAtom(a);
		}

		for (int i = 0; i < numBonds; i++) {
			String line = readLine(br);
			int from = parseInt(col(line, 0, 3));
			int to = parseInt(col(line, 3, 6));
			int order = parseInt(col(line, 6, 9));
			// Atom numbers are 1-based and must lie within the counts line's atom count, so
			// getAtom(from - 1) below stays in range.
			if (from < 1 || from > numAtoms || to < 1 || to > numAtoms)
				throw new IOException("Bond refers to a missing atom: " + line);
			mol.addBond(new Bond(mol.getAtom(from - 1), mol.getAtom(to - 1), order));
		}

		// Properties block; CHG lines replace the charges of the atom block
		boolean seenChg = false;
		String line;
		// Unlike the atom and bond blocks, a missing "M  END" is accepted: end of input also ends
		// this scan.
		while ((line = br.readLine()) != null) {
			if (line.startsWith("M  END"))
				break;
			if (line.startsWith("M  CHG")) {
				// The first CHG line clears every atom-block charge exactly once, so several CHG
				// lines add up instead of wiping each other, and atoms not listed end up neutral.
				if (!seenChg) {
					for (Atom a : mol.getAtoms())
						a.setCharge(0);
					seenChg = true;
				}
				// After the 6-character tag the line holds a count n followed by n atom-and-charge
				// pairs, e.g. "M  CHG  2   1   1   3  -1".
				StringTokenizer st = new StringTokenizer(line.substring(6));
				int n = parseInt(st.nextToken());
				for (int j = 0; j < n; j++) {
					int atom = parseInt(st.nextToken());
					int charge = parseInt(st.nextToken());
					if (atom < 1 || atom > numAtoms)
						throw new IOException("Charge refers to a missing atom: " + line);
					mol.getAtom(atom - 1).setCharge(charge);
				}
			}
		}
		return mol;
	}

	private static String readLine(BufferedReader br) throws IOException {
		String line = br.readLine();
		if (line == null)
			throw new IOException("Unexpected end of MDL file");
		return line;
	}

	/**
	 * Fixed-width column, trimmed; empty if the line is shorter.
	 */
	private static String col(String line, int from, int to) {
		// A line that ends before the column gives "", which parseInt turns into an IOException
		// wherever a number is required.
		if (from >= line.length())
			return "";
		return line.substring(from, Math.min(to, line.length())).trim();
	}

	private static int parseInt(String s) throws IOException {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new IOException("Bad number in MDL file: " + s);
		}
	}

	private static double parseDouble(String s) throws IOException {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new IOException("Bad coordinate in MDL file: " + s);
		}
	}
}
