/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** A radio button: exclusive with the other radio buttons of its parent. */
public class QRadioButton extends QAbstractButton {
	public QRadioButton() {
		setCheckable(true);
		setAutoExclusive(true);
	}

	public QRadioButton(QWidget parent) {
		super(parent);
		setCheckable(true);
		setAutoExclusive(true);
	}

	public QRadioButton(String text) {
		this();
		setText(text);
	}

	public QRadioButton(String text, QWidget parent) {
		this(parent);
		setText(text);
	}
}
