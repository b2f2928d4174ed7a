/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.trolltech.qt.core.QByteArray;
import com.trolltech.qt.core.QSize;

/** An image held in memory as pixels; real image files are read and written through ImageIO. */
public class QImage implements QPaintDevice {
	BufferedImage img;

	public QImage() {
	}

	QImage(BufferedImage img) {
		this.img = img;
	}

	/** Reads an image from encoded bytes (PNG, JPEG, ...); a null image when they cannot be read. */
	public static QImage fromData(QByteArray data) {
		return new QImage(decode(data.toByteArray()));
	}

	static BufferedImage decode(byte[] data) {
		try {
			return ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
			return null;
		}
	}

	public boolean load(String fileName) {
		try {
			img = ImageIO.read(new File(fileName));
		} catch (IOException e) {
			img = null;
		}
		return img != null;
	}

	static boolean write(BufferedImage img, String fileName, String format) {
		if (img == null)
			return false;
		String f = format;
		if (f == null) {
			int dot = fileName.lastIndexOf('.');
			f = dot >= 0 ? fileName.substring(dot + 1) : "png";
		}
		BufferedImage out = img;
		if (!f.equalsIgnoreCase("png")) {
			out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			out.getGraphics().drawImage(img, 0, 0, null);
		}
		try {
			return ImageIO.write(out, f, new File(fileName));
		} catch (IOException e) {
			return false;
		}
	}

	static void fill(BufferedImage img, QColor c) {
		if (img == null)
			return;
		java.awt.Graphics2D g = img.createGraphics();
		g.setComposite(java.awt.AlphaComposite.Src);
		g.setColor(new java.awt.Color(c.red(), c.green(), c.blue(), c.alpha()));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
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

}
