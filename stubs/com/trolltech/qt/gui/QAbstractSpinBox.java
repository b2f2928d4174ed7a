/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** Base of spin boxes and date/time editors. */
public class QAbstractSpinBox extends QWidget {
	private boolean readOnly;

	public QAbstractSpinBox() {
	}

	public QAbstractSpinBox(QWidget parent) {
		super(parent);
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/** The text shown. */
	public String text() {
		return "";
	}
}
