/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QSizeF;

/** Text in a scene, kept in a QTextDocument; its size is the document's estimated size. */
public class QGraphicsTextItem extends QGraphicsItem {
	private final QTextDocument document = new QTextDocument();
	private QColor defaultTextColor = new QColor(0, 0, 0);

	public QGraphicsTextItem() {
	}

	public QGraphicsTextItem(String text) {
		setPlainText(text);
	}

	public String toPlainText() {
		return document.toPlainText();
	}

	public void setPlainText(String text) {
		document.setPlainText(text);
	}

	public void setHtml(String html) {
		document.setHtml(html);
	}

	public QFont font() {
		return document.defaultFont();
	}

	public void setFont(QFont font) {
		document.setDefaultFont(font);
	}

	public QColor defaultTextColor() {
		return defaultTextColor;
	}

	public void setDefaultTextColor(QColor color) {
		defaultTextColor = new QColor(color);
	}

	@Override
	public QRectF boundingRect() {
		QSizeF s = document.size();
		return new QRectF(0, 0, s.width(), s.height());
	}
}
