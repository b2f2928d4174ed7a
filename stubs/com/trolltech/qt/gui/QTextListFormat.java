/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;

/** Formatting of a list: its marker style and indent. */
public class QTextListFormat extends QTextFormat {

	public enum Style implements QtEnumerator {
		ListDisc(-1), ListCircle(-2), ListSquare(-3), ListDecimal(-4), ListLowerAlpha(-5), ListUpperAlpha(-6),
		ListLowerRoman(-7), ListUpperRoman(-8);

		private final int v;

		Style(int v) {
			this.v = v;
		}

		public int value() {
			return v;
		}

		/** True for the numbered styles. */
		boolean ordered() {
			return v <= -4;
		}
	}

	public QTextListFormat() {
		setProperty(ListIndent, 1);
	}

	public QTextListFormat(QTextListFormat other) {
		super(other);
	}

	public Style style() {
		Object o = property(ListStyle);
		return o instanceof Style ? (Style) o : Style.ListDisc;
	}

	public void setStyle(Style style) {
		setProperty(ListStyle, style);
	}

	public int indent() {
		return intProperty(ListIndent);
	}

	public void setIndent(int indent) {
		setProperty(ListIndent, indent);
	}
}
