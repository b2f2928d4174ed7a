/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** Shows progress within a range. */
public class QProgressBar extends QWidget {
	private int value = -1, minimum, maximum = 100;

	public final Signal1<Integer> valueChanged = new Signal1<Integer>(this);

	public QProgressBar() {
	}

	public QProgressBar(QWidget parent) {
		super(parent);
	}

	public int value() {
		return value;
	}

	/** Sets a value within the range (others are ignored); emits valueChanged when it changes. */
	public void setValue(int v) {
		if (v == value || v < minimum || v > maximum)
			return;
		value = v;
		valueChanged.emit(v);
	}

	public void reset() {
		value = minimum - 1;
	}

	public void setMaximum(int max) {
		setRange(Math.min(minimum, max), max);
	}

	public void setRange(int min, int max) {
		minimum = min;
		maximum = Math.max(min, max);
		if (value < minimum || value > maximum)
			reset();
	}
}
