/*
 * An RGB colour value compared by its three components. It is stored as a "color" tuple holding r,
 * g and b, and the class offers a random factory and a fixed palette of standard colours that
 * begins with the shared black and white instances.
 */
package org.pelretra.labnote.client.docobject.image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImColor implements Serializable {
	/**
	 * Components are plain ints and are not clamped, so the no-argument constructor yields
	 * (0,0,0).
	 */
	private int r, g, b;

	static public ImColor black = new ImColor(0, 0, 0), white = new ImColor(255, 255, 255);

	public ImColor() {
	}

	public ImColor(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public int getR() {
		return this.r;
	}

	public int getG() {
		return this.g;
	}

	public int getB() {
		return this.b;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ImColor) {
			ImColor other = (ImColor) obj;
			if (this.r == other.r && this.g == other.g && this.b == other.b) return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Equal colours always have equal sums, which keeps this consistent with equals. Distinct
		// colours can collide: (255,0,0) and (0,255,0) both hash to 255.
		return r + g + b;
	}

	public TupleFormat toTuple() {
		return new TupleFormat("color", r, g, b);
	}

	public static ImColor fromTuple(TupleFormat t) {
		// Indices 1–3 match the order toTuple writes them, after the name at index 0.
		return new ImColor(t.getInt(1), t.getInt(2), t.getInt(3));
	}

	public static ImColor randomInstance() {
		// Math.random() is below 1, so each component ranges over 0–254. A draw of 0.999 gives
		// 254.7, which truncates to 254.
		return new ImColor((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255));
	}

	/**
	 * The palette is a public mutable list built once in the static block, in the order the
	 * colours are added. It shares the black and white instances.
	 */
	public static List<ImColor> standardColors = new ArrayList<ImColor>();
	static {
		standardColors.add(black);
		standardColors.add(white);
		standardColors.add(new ImColor(255, 0, 0));
		standardColors.add(new ImColor(0, 255, 255));
		standardColors.add(new ImColor(0, 0, 255));
		standardColors.add(new ImColor(0, 0, 160));
		standardColors.add(new ImColor(173, 216, 230));
		standardColors.add(new ImColor(128, 0, 128));
		standardColors.add(new ImColor(255, 255, 0));
		standardColors.add(new ImColor(0, 255, 0));
		standardColors.add(new ImColor(255, 0, 255));
		standardColors.add(new ImColor(192, 192, 192));
		standardColors.add(new ImColor(128, 128, 128));
		standardColors.add(new ImColor(255, 165, 0));
		standardColors.add(new ImColor(165, 42, 42));
		standardColors.add(new ImColor(128, 0, 0));
		standardColors.add(new ImColor(0, 128, 0));
		standardColors.add(new ImColor(128, 128, 0));
		standardColors.add(new ImColor(251, 185, 23));
		standardColors.add(new ImColor(200, 90, 23));
		standardColors.add(new ImColor(153, 0, 18));
	}

}
