/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

/** A fill: a colour and a style. */
public class QBrush {
	private QColor color = new QColor(0, 0, 0);
	private Qt.BrushStyle style = Qt.BrushStyle.NoBrush;

	public QBrush() {
	}

	public QBrush(QColor color) {
		this(color, Qt.BrushStyle.SolidPattern);
	}

	public QBrush(QColor color, Qt.BrushStyle style) {
		this.color = new QColor(color);
		this.style = style;
	}

	public QBrush(Qt.BrushStyle style) {
		this.style = style;
	}

	public QColor color() {
		return color;
	}

	public void setColor(QColor color) {
		this.color = new QColor(color);
	}

	public Qt.BrushStyle style() {
		return style;
	}

	public void setStyle(Qt.BrushStyle style) {
		this.style = style;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QBrush && ((QBrush) o).color.equals(color) && ((QBrush) o).style == style;
	}

	@Override
	public int hashCode() {
		return color.hashCode() ^ style.hashCode();
	}
}
