/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

/** A value within a range, changed by sliding. */
public class QAbstractSlider extends QWidget {
	private int value, minimum, maximum = 99;
	private Qt.Orientation orientation = Qt.Orientation.Vertical;

	public final Signal1<Integer> valueChanged = new Signal1<Integer>(this);

	public QAbstractSlider() {
	}

	public QAbstractSlider(QWidget parent) {
		super(parent);
	}

	public int value() {
		return value;
	}

	/** Sets the value within the range; emits valueChanged when it changes. */
	public void setValue(int v) {
		int n = Math.max(minimum, Math.min(maximum, v));
		if (n == value)
			return;
		value = n;
		valueChanged.emit(n);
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

	public void setOrientation(Qt.Orientation orientation) {
		this.orientation = orientation;
	}
}
