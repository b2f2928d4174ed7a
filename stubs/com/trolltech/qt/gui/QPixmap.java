/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.awt.image.BufferedImage;

import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;

/** A picture held as pixels; loading and saving real files go through ImageIO. */
public class QPixmap implements QPaintDevice {
	private BufferedImage img;

	public QPixmap() {
	}

	public QPixmap(int width, int height) {
		img = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
	}

	/** Reads the file; a null pixmap when it cannot be read. */
	public QPixmap(String fileName) {
		load(fileName);
	}

	public static QPixmap fromImage(QImage image) {
		QPixmap p = new QPixmap();
		p.img = image.img;
		return p;
	}

	public boolean load(String fileName) {
		QImage i = new QImage();
		i.load(fileName);
		img = i.img;
		return img != null;
	}

	public boolean loadFromData(byte[] data) {
		img = QImage.decode(data);
		return img != null;
	}

	public boolean save(String fileName, String format) {
		return QImage.write(img, fileName, format);
	}

	public void fill(QColor color) {
		QImage.fill(img, color);
	}

	public boolean isNull() {
		return img == null;
	}

	public int width() {
		return img == null ? 0 : img.getWidth();
	}

	public int height() {
		return img == null ? 0 : img.getHeight();
	}

	public QSize size() {
		return new QSize(width(), height());
	}

	public QRect rect() {
		return new QRect(0, 0, width(), height());
	}

	public QPixmap scaled(int w, int h) {
		if (img == null)
			return new QPixmap();
		QPixmap p = new QPixmap(w, h);
		java.awt.Graphics2D g = p.img.createGraphics();
		g.drawImage(img, 0, 0, Math.max(1, w), Math.max(1, h), null);
		g.dispose();
		return p;
	}

}
