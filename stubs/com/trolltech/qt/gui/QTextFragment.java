/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** A run of characters of one block sharing one character format. */
public class QTextFragment {
	private final int position;
	private final String text;
	private final QTextCharFormat format;

	QTextFragment(int position, String text, QTextCharFormat format) {
		this.position = position;
		this.text = text;
		this.format = format;
	}

	public boolean isValid() {
		return position >= 0;
	}

	public int position() {
		return position;
	}

	public int length() {
		return text.length();
	}

	public String text() {
		return text;
	}

	/** A copy of the fragment's format. */
	public QTextCharFormat charFormat() {
		return new QTextCharFormat(format);
	}

}
