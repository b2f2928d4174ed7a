/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** An RGBA colour. */
public class QColor {
	private int r, g, b, a = 255;
	private boolean valid;

	public QColor() {
	}

	public QColor(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public QColor(int r, int g, int b, int a) {
		setRgb(r, g, b, a);
	}

	/** A colour from a name such as "#c0c0c0", "#rgb" or a few plain names. */
	public QColor(String name) {
		setNamedColor(name);
	}

	public QColor(QColor c) {
		this(c.r, c.g, c.b, c.a);
		valid = c.valid;
	}

	public static QColor fromRgb(int r, int g, int b) {
		return new QColor(r, g, b);
	}

	/**
	 * Qt makes the colour invalid when a component lies outside 0 to 255; this stub stores any
	 * value and marks it valid.
	 */
	public void setRgb(int r, int g, int b, int a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
		valid = true;
	}

	public void setNamedColor(String name) {
		valid = false;
		if (name == null)
			return;
		String n = name.trim().toLowerCase();
		if (n.startsWith("#")) {
			String h = n.substring(1);
			try {
				if (h.length() == 3)
					setRgb(Integer.parseInt(h.substring(0, 1), 16) * 17, Integer.parseInt(h.substring(1, 2), 16) * 17,
							Integer.parseInt(h.substring(2, 3), 16) * 17, 255);
				else if (h.length() == 6)
					setRgb(Integer.parseInt(h.substring(0, 2), 16), Integer.parseInt(h.substring(2, 4), 16),
							Integer.parseInt(h.substring(4, 6), 16), 255);
			} catch (NumberFormatException e) {
				valid = false;
			}
			return;
		}
		// Only lowercase java.awt.Color field names such as "red" resolve here; Qt knows every SVG
		// colour name, "lightgray" among them.
		java.awt.Color c = null;
		try {
			c = (java.awt.Color) java.awt.Color.class.getField(n).get(null);
		} catch (Exception e) {
			// not a known name: stays invalid
		}
		if (c != null)
			setRgb(c.getRed(), c.getGreen(), c.getBlue(), 255);
	}

	public boolean isValid() {
		return valid;
	}

	public int red() {
		return r;
	}

	public int green() {
		return g;
	}

	public int blue() {
		return b;
	}

	public int alpha() {
		return a;
	}

	public String name() {
		return String.format("#%02x%02x%02x", r, g, b);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof QColor))
			return false;
		QColor c = (QColor) o;
		return c.valid == valid && c.r == r && c.g == g && c.b == b && c.a == a;
	}

	@Override
	public int hashCode() {
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	@Override
	public String toString() {
		return "QColor(" + r + "," + g + "," + b + "," + a + ")";
	}
}
