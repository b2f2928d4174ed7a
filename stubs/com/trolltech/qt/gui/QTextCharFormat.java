/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;

/** Formatting of characters: font, vertical alignment, anchor. */
public class QTextCharFormat extends QTextFormat {

	public enum VerticalAlignment implements QtEnumerator {
		AlignNormal, AlignSuperScript, AlignSubScript, AlignMiddle, AlignTop, AlignBottom, AlignBaseline;

		public int value() {
			return ordinal();
		}
	}

	public QTextCharFormat() {
	}

	public QTextCharFormat(QTextCharFormat other) {
		super(other);
	}

	public String fontFamily() {
		return stringProperty(FontFamily);
	}

	public void setFontFamily(String family) {
		setProperty(FontFamily, family);
	}

	/** The point size, 0 when none is set. */
	public double fontPointSize() {
		return doubleProperty(FontPointSize);
	}

	public void setFontPointSize(double size) {
		setProperty(FontPointSize, size);
	}

	/** The weight, QFont.Weight.Normal when none is set. */
	public int fontWeight() {
		return hasProperty(FontWeight) ? intProperty(FontWeight) : QFont.Weight.Normal.value();
	}

	public void setFontWeight(int weight) {
		setProperty(FontWeight, weight);
	}

	public boolean fontItalic() {
		return boolProperty(FontItalic);
	}

	public void setFontItalic(boolean italic) {
		setProperty(FontItalic, italic);
	}

	public boolean fontUnderline() {
		return boolProperty(FontUnderline);
	}

	public void setFontUnderline(boolean underline) {
		setProperty(FontUnderline, underline);
	}

	public QFont font() {
		QFont f = new QFont();
		if (hasProperty(FontFamily))
			f.setFamily(fontFamily());
		if (fontPointSize() > 0)
			f.setPointSizeF(fontPointSize());
		f.setWeight(fontWeight());
		f.setItalic(fontItalic());
		f.setUnderline(fontUnderline());
		return f;
	}

	/**
	 * Copies only family, point size, weight, italic and underline. Qt's setFont also carries
	 * overline, strike-out and the other font attributes, and uses the pixel size when no point
	 * size is set.
	 */
	public void setFont(QFont font) {
		setFontFamily(font.family());
		setFontPointSize(font.pointSizeF());
		setFontWeight(font.weight());
		setFontItalic(font.italic());
		setFontUnderline(font.underline());
	}

	public VerticalAlignment verticalAlignment() {
		Object o = property(TextVerticalAlignment);
		return o instanceof VerticalAlignment ? (VerticalAlignment) o : VerticalAlignment.AlignNormal;
	}

	public void setVerticalAlignment(VerticalAlignment alignment) {
		setProperty(TextVerticalAlignment, alignment);
	}

	public boolean isAnchor() {
		return boolProperty(IsAnchor);
	}

	public void setAnchor(boolean anchor) {
		setProperty(IsAnchor, anchor);
	}

	/** The link target, "" when none. */
	public String anchorHref() {
		return stringProperty(AnchorHref);
	}

	public void setAnchorHref(String href) {
		setProperty(AnchorHref, href);
	}

	public QBrush foreground() {
		Object o = property(ForegroundBrush);
		return o instanceof QBrush ? (QBrush) o : new QBrush();
	}

	public void setForeground(QBrush brush) {
		setProperty(ForegroundBrush, brush);
	}
}
