/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** A line style: colour and width. */
public class QPen {
	private QColor color = new QColor(0, 0, 0);
	private double width = 0;

	public QPen() {
	}

	public QPen(QColor color) {
		this.color = new QColor(color);
	}

	public QPen(QColor color, double width) {
		this.color = new QColor(color);
		this.width = width;
	}

	public QPen(QPen other) {
		this.color = new QColor(other.color);
		this.width = other.width;
	}

	public QColor color() {
		return color;
	}

	public void setColor(QColor color) {
		this.color = new QColor(color);
	}

	public int width() {
		return (int) width;
	}

	public double widthF() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setWidthF(double width) {
		this.width = width;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QPen && ((QPen) o).color.equals(color) && ((QPen) o).width == width;
	}

	@Override
	public int hashCode() {
		return color.hashCode() ^ Double.hashCode(width);
	}
}
