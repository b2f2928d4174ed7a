/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.HashMap;
import java.util.Map;

/** A set of formatting properties by number. Formats are values: equal when their properties are. */
public class QTextFormat {
	public static final int FontFamily = 0x2000;
	public static final int FontPointSize = 0x2001;
	public static final int FontWeight = 0x2003;
	public static final int FontItalic = 0x2004;
	public static final int FontUnderline = 0x2005;
	public static final int TextVerticalAlignment = 0x2021;
	public static final int IsAnchor = 0x2030;
	public static final int AnchorHref = 0x2031;
	public static final int ForegroundBrush = 0x821;
	public static final int ListStyle = 0x3000;
	public static final int ListIndent = 0x3001;
	public static final int BlockAlignment = 0x1010;
	public static final int UserProperty = 0x100000;

	final Map<Integer, Object> props = new HashMap<Integer, Object>();

	public QTextFormat() {
	}

	public QTextFormat(QTextFormat other) {
		props.putAll(other.props);
	}

	public Object property(int id) {
		return props.get(id);
	}

	public void setProperty(int id, Object value) {
		if (value == null)
			props.remove(id);
		else
			props.put(id, value);
	}

	public boolean hasProperty(int id) {
		return props.containsKey(id);
	}

	public boolean boolProperty(int id) {
		Object o = props.get(id);
		return o instanceof Boolean && (Boolean) o;
	}

	public int intProperty(int id) {
		Object o = props.get(id);
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	public double doubleProperty(int id) {
		Object o = props.get(id);
		return o instanceof Number ? ((Number) o).doubleValue() : 0;
	}

	public String stringProperty(int id) {
		Object o = props.get(id);
		return o == null ? "" : o.toString();
	}

	/** Takes over the properties the other format has set. */
	public void merge(QTextFormat other) {
		props.putAll(other.props);
	}

	@Override
	public boolean equals(Object o) {
		// Equality compares only the property maps, so a QTextListFormat and a QTextCharFormat
		// holding the same properties are equal in this stub, unlike Qt, which also compares the
		// format type.
		return o instanceof QTextFormat && ((QTextFormat) o).props.equals(props);
	}

	@Override
	public int hashCode() {
		return props.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + props;
	}
}
