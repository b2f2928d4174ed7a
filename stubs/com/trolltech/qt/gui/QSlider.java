/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

/** A slider. */
public class QSlider extends QAbstractSlider {
	private int tickInterval;

	public QSlider() {
	}

	public QSlider(QWidget parent) {
		super(parent);
	}

	public QSlider(Qt.Orientation orientation) {
		setOrientation(orientation);
	}

	public QSlider(Qt.Orientation orientation, QWidget parent) {
		super(parent);
		setOrientation(orientation);
	}

	public int tickInterval() {
		return tickInterval;
	}

	public void setTickInterval(int interval) {
		tickInterval = interval;
	}
}
