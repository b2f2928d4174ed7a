/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

/** Shows a text or a pixmap. */
public class QLabel extends QFrame {
	private String text = "";
	private QPixmap pixmap;
	private boolean wordWrap;
	private Qt.Alignment alignment = new Qt.Alignment(Qt.AlignmentFlag.AlignLeft, Qt.AlignmentFlag.AlignVCenter);
	private Qt.TextInteractionFlags interaction = new Qt.TextInteractionFlags();

	public QLabel() {
	}

	public QLabel(QWidget parent) {
		super(parent);
	}

	public QLabel(String text) {
		setText(text);
	}

	public QLabel(String text, QWidget parent) {
		super(parent);
		setText(text);
	}

	public String text() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		pixmap = null;
	}

	public void setPixmap(QPixmap pixmap) {
		this.pixmap = pixmap;
		text = "";
	}

	public void setWordWrap(boolean wrap) {
		wordWrap = wrap;
	}

	public void setAlignment(Qt.Alignment alignment) {
		this.alignment = alignment;
	}

	public void setAlignment(Qt.AlignmentFlag... alignment) {
		this.alignment = new Qt.Alignment(alignment);
	}

	public void setTextInteractionFlags(Qt.TextInteractionFlag... flags) {
		interaction = new Qt.TextInteractionFlags(flags);
	}

	public void setTextInteractionFlags(Qt.TextInteractionFlags flags) {
		interaction = flags;
	}
}
