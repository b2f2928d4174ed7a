package org.pelretra.chemistry.io;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.pelretra.chemistry.core.Atom;
import org.pelretra.chemistry.core.Bond;
import org.pelretra.chemistry.core.ElementData;
import org.pelretra.chemistry.core.Molecule;

/**
 * Writes a molecule as an MDL molfile (V2000 connection table). Charges are written both in the
 * atom block and as "M  CHG" lines.
 */
public class MDLwriter {

	public void write(Molecule mol, Writer w) {
		PrintWriter pw = new PrintWriter(w);
		// Header: name, program/date line (no date, so equal molecules give equal text), comment
		pw.print("\n");
		pw.print("  pelretra          2D\n");
		pw.print("\n");
		pw.print(String.format(Locale.ROOT, "%3d%3d%3d%3d%3d%3d%3d%3d%3d%3d%3d V2000\n", mol.getAtomsCount(), mol.getBondsCount(), 0, 0, 0,
				0, 0, 0, 0, 0, 999));

		List<Atom> charged = new ArrayList<Atom>();
		for (Atom a : mol.getAtoms()) {
			int ch = a.getCharge();
			int code = (ch != 0 && ch >= -3 && ch <= 3) ? 4 - ch : 0;
			if (ch != 0)
				charged.add(a);
			pw.print(String.format(Locale.ROOT, "%10.4f%10.4f%10.4f %-3s%2d%3d%3d%3d%3d%3d%3d%3d%3d%3d%3d%3d\n", a.getX(), a.getY(),
					a.getZ(), ElementData.symbol(a.getElementNum()), 0, code, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		}
		for (Bond b : mol.getBonds())
			pw.print(String.format(Locale.ROOT, "%3d%3d%3d%3d\n", mol.indexOf(b.getFrom()) + 1, mol.indexOf(b.getTo()) + 1, b.getOrder(), 0));

		// At most 8 entries per CHG line
		for (int i = 0; i < charged.size(); i += 8) {
			int n = Math.min(8, charged.size() - i);
			StringBuilder sb = new StringBuilder(String.format(Locale.ROOT, "M  CHG%3d", n));
			for (int j = i; j < i + n; j++) {
				Atom a = charged.get(j);
				sb.append(String.format(Locale.ROOT, " %3d %3d", mol.indexOf(a) + 1, a.getCharge()));
			}
			pw.print(sb.toString() + "\n");
		}
		pw.print("M  END\n");
		pw.flush();
	}
}
