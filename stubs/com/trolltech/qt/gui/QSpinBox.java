/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** An integer field with a range; setValue emits valueChanged when the value changes. */
public class QSpinBox extends QAbstractSpinBox {
	private int value, minimum, maximum = 99;

	public final Signal1<Integer> valueChanged = new Signal1<Integer>(this);

	public QSpinBox() {
	}

	public QSpinBox(QWidget parent) {
		super(parent);
	}

	public int value() {
		return value;
	}

	public void setValue(int v) {
		int n = Math.max(minimum, Math.min(maximum, v));
		if (n == value)
			return;
		value = n;
		valueChanged.emit(n);
	}

	/** The value as shown (no prefix or suffix is kept). */
	@Override
	public String text() {
		return "" + value;
	}

	public void setMinimum(int min) {
		setRange(min, Math.max(min, maximum));
	}

	public void setMaximum(int max) {
		setRange(Math.min(minimum, max), max);
	}

	public void setRange(int min, int max) {
		minimum = min;
		maximum = Math.max(min, max);
		setValue(value);
	}
}
