/*
 * Maps atomic numbers to element symbols and display colours, and symbols back to numbers. SYMBOLS
 * is indexed by atomic number, so index 1 is "H". The static block first fills the upper-case
 * symbol lookup from that array and only then registers colours, because col resolves each symbol
 * through the lookup. Numbers with no colour entry fall back to DEFAULT_COLOR, and color returns
 * copies so the shared tables are never changed by callers.
 */
package org.pelretra.chemistry.core;

import java.util.HashMap;

/**
 * Periodic table data: element symbols and the usual CPK display colours.
 */
public class ElementData {

	/**
	 * Index 0 holds an empty placeholder so that array position equals atomic number; lookups skip
	 * it, so symbol(0) gives "?" and no symbol maps to 0.
	 */
	private static final String[] SYMBOLS = { "", "H", "He", "Li", "Be", "B", "C", "N", "O", "F", "Ne", "Na", "Mg", "Al", "Si", "P",
			"S", "Cl", "Ar", "K", "Ca", "Sc", "Ti", "V", "Cr", "Mn", "Fe", "Co", "Ni", "Cu", "Zn", "Ga", "Ge", "As", "Se", "Br", "Kr",
			"Rb", "Sr", "Y", "Zr", "Nb", "Mo", "Tc", "Ru", "Rh", "Pd", "Ag", "Cd", "In", "Sn", "Sb", "Te", "I", "Xe", "Cs", "Ba", "La",
			"Ce", "Pr", "Nd", "Pm", "Sm", "Eu", "Gd", "Tb", "Dy", "Ho", "Er", "Tm", "Yb", "Lu", "Hf", "Ta", "W", "Re", "Os", "Ir", "Pt",
			"Au", "Hg", "Tl", "Pb", "Bi", "Po", "At", "Rn", "Fr", "Ra", "Ac", "Th", "Pa", "U", "Np", "Pu", "Am", "Cm", "Bk", "Cf", "Es",
			"Fm", "Md", "No", "Lr", "Rf", "Db", "Sg", "Bh", "Hs", "Mt", "Ds", "Rg", "Cn", "Nh", "Fl", "Mc", "Lv", "Ts", "Og" };

	/**
	 * Colour of elements without an entry of their own
	 */
	private static final int[] DEFAULT_COLOR = { 255, 20, 147 };

	/**
	 * Keyed by atomic number, while NUMBERS is keyed by upper-case symbol so lookups ignore letter
	 * case, e.g. "CL", "cl" and "Cl" all give 17.
	 */
	private static final HashMap<Integer, int[]> COLORS = new HashMap<Integer, int[]>();
	private static final HashMap<String, Integer> NUMBERS = new HashMap<String, Integer>();

	static {
		// Starts at 1 so the empty placeholder never enters the lookup, and must run before the
		// col calls below, which need the lookup to find each number.
		for (int i = 1; i < SYMBOLS.length; i++)
			NUMBERS.put(SYMBOLS[i].toUpperCase(), i);

		col("H", 255, 255, 255);
		col("He", 217, 255, 255);
		col("Li", 204, 128, 255);
		col("Be", 194, 255, 0);
		col("B", 255, 181, 181);
		col("C", 144, 144, 144);
		col("N", 48, 80, 248);
		col("O", 255, 13, 13);
		col("F", 144, 224, 80);
		col("Ne", 179, 227, 245);
		col("Na", 171, 92, 242);
		col("Mg", 138, 255, 0);
		col("Al", 191, 166, 166);
		col("Si", 240, 200, 160);
		col("P", 255, 128, 0);
		col("S", 255, 255, 48);
		col("Cl", 31, 240, 31);
		col("Ar", 128, 209, 227);
		col("K", 143, 64, 212);
		col("Ca", 61, 255, 0);
		col("Ti", 191, 194, 199);
		col("Cr", 138, 153, 199);
		col("Mn", 156, 122, 199);
		col("Fe", 224, 102, 51);
		col("Co", 240, 144, 160);
		col("Ni", 80, 208, 80);
		col("Cu", 200, 128, 51);
		col("Zn", 125, 128, 176);
		col("Se", 255, 161, 0);
		col("Br", 166, 41, 41);
		col("Kr", 92, 184, 209);
		col("Ag", 192, 192, 192);
		col("Sn", 102, 128, 128);
		col("I", 148, 0, 148);
		col("Xe", 66, 158, 176);
		col("Pt", 208, 208, 224);
		col("Au", 255, 209, 35);
		col("Hg", 184, 184, 208);
		col("Pb", 87, 89, 97);
	}

	private static void col(String sym, int r, int g, int b) {
		// A symbol missing from SYMBOLS would be stored under key 0, which color is never asked
		// for by symbol-based callers.
		COLORS.put(atomicNumberFromSymbol(sym), new int[] { r, g, b });
	}

	/**
	 * Atomic number of a symbol (any letter case), 0 if unknown.
	 */
	public static int atomicNumberFromSymbol(String symbol) {
		// Trims first, so a padded fixed-width field such as " Cl " from a molfile still resolves.
		Integer n = NUMBERS.get(symbol.trim().toUpperCase());
		return n == null ? 0 : n;
	}

	/**
	 * Symbol of an atomic number; "?" if out of range.
	 */
	public static String symbol(int atomicNumber) {
		// The bounds reject both non-positive numbers and numbers past the last symbol, e.g. 0 and
		// 119 both give "?".
		if (atomicNumber <= 0 || atomicNumber >= SYMBOLS.length)
			return "?";
		return SYMBOLS[atomicNumber];
	}

	/**
	 * Display colour as {r,g,b}, 0-255. A fresh array each call: callers may write into it.
	 */
	public static int[] color(int atomicNumber) {
		int[] c = COLORS.get(atomicNumber);
		if (c == null)
			c = DEFAULT_COLOR;
		// The default is cloned too, so a caller writing into the result cannot change the colour
		// of every uncoloured element.
		return c.clone();
	}
}
