/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QRectF;

/**
 * Paints on a device or widget. Nothing is drawn; pen, brush and font are kept, and text drawn
 * on a QPrinter between begin and end is printed on it (one line for each drawText).
 */
public class QPainter {
	private Object device;
	private QPen pen = new QPen();
	private QBrush brush = new QBrush();
	private QFont font = new QFont();

	public QPainter() {
	}

	public QPainter(QPaintDevice device) {
		begin(device);
	}

	public QPainter(QWidget widget) {
		device = widget;
	}

	/** Starts painting; on a printer this starts a print job. */
	public boolean begin(QPaintDevice device) {
		this.device = device;
		if (device instanceof QPrinter)
			((QPrinter) device).start();
		return true;
	}

	/** Ends painting; on a printer this ends the print job. */
	public boolean end() {
		if (device instanceof QPrinter)
			((QPrinter) device).finish();
		boolean was = device != null;
		device = null;
		return was;
	}

	public QPen pen() {
		return pen;
	}

	public void setPen(QPen pen) {
		this.pen = new QPen(pen);
	}

	public void setPen(QColor color) {
		this.pen = new QPen(color);
	}

	public QBrush brush() {
		return brush;
	}

	public void setBrush(QBrush brush) {
		this.brush = brush;
	}

	public QFont font() {
		return font;
	}

	public void setFont(QFont font) {
		this.font = new QFont(font);
	}

	public void save() {
	}

	public void restore() {
	}

	public void translate(double dx, double dy) {
	}

	public void rotate(double degrees) {
	}

	private void print(String text) {
		if (device instanceof QPrinter)
			((QPrinter) device).print(text + "\n");
	}

	public void drawText(int x, int y, String text) {
		print(text);
	}

	public void drawText(QRect rect, int flags, String text) {
		print(text);
	}

	public void drawText(QRectF rect, int flags, String text) {
		print(text);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
	}

	public void drawRect(int x, int y, int w, int h) {
	}

	public void drawRect(QRect rect) {
	}

	public void fillRect(int x, int y, int w, int h, QColor color) {
	}

	public void fillRect(QRect rect, QColor color) {
	}

	public void drawEllipse(int x, int y, int w, int h) {
	}

	public void drawPixmap(int x, int y, QPixmap pixmap) {
	}

	public void drawPixmap(QRect target, QPixmap pixmap) {
	}

	public void drawImage(int x, int y, QImage image) {
	}

	public void drawImage(QRect target, QImage image) {
	}
}
