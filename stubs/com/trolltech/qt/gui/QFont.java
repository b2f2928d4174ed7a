/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;

/** A font description: family, point size, weight, italic, underline. */
public class QFont {

	public enum Weight implements QtEnumerator {
		Light(25), Normal(50), DemiBold(63), Bold(75), Black(87);

		private final int v;

		Weight(int v) {
			this.v = v;
		}

		public int value() {
			return v;
		}
	}

	/**
	 * A new QFont here is always Sans at 10 points, whereas Qt's default constructor gives the
	 * application's default font.
	 */
	private String family = "Sans";
	private double pointSize = 10;
	private int weight = Weight.Normal.value();
	private boolean italic, underline;

	public QFont() {
	}

	public QFont(String family) {
		this.family = family;
	}

	public QFont(String family, int pointSize) {
		this(family, pointSize, Weight.Normal.value(), false);
	}

	public QFont(String family, int pointSize, int weight) {
		this(family, pointSize, weight, false);
	}

	public QFont(String family, int pointSize, int weight, boolean italic) {
		this.family = family;
		this.pointSize = pointSize;
		this.weight = weight;
		this.italic = italic;
	}

	public QFont(QFont f) {
		family = f.family;
		pointSize = f.pointSize;
		weight = f.weight;
		italic = f.italic;
		underline = f.underline;
	}

	public String family() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public double pointSizeF() {
		return pointSize;
	}

	public void setPointSizeF(double size) {
		pointSize = size;
	}

	public int weight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public boolean bold() {
		return weight > Weight.Normal.value();
	}

	public void setBold(boolean bold) {
		weight = bold ? Weight.Bold.value() : Weight.Normal.value();
	}

	public boolean italic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public boolean underline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof QFont))
			return false;
		QFont f = (QFont) o;
		return f.family.equals(family) && f.pointSize == pointSize && f.weight == weight && f.italic == italic
				&& f.underline == underline;
	}

	@Override
	public int hashCode() {
		return family.hashCode() ^ Double.hashCode(pointSize) ^ weight;
	}

	@Override
	public String toString() {
		// Qt's toString() also lists pixel size, style hint, strike-out and more, so this shorter
		// text won't match it.
		return family + "," + pointSize + "," + weight + "," + italic;
	}
}
