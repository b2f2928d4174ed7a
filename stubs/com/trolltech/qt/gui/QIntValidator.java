/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QObject;

/** Accepts integers within a range. */
public class QIntValidator extends QValidator {
	private int bottom = Integer.MIN_VALUE, top = Integer.MAX_VALUE;

	public QIntValidator() {
	}

	public QIntValidator(QObject parent) {
		super(parent);
	}

	public QIntValidator(int bottom, int top, QObject parent) {
		super(parent);
		setRange(bottom, top);
	}

	public void setRange(int bottom, int top) {
		this.bottom = bottom;
		this.top = top;
	}

	@Override
	public State validate(QValidationData input) {
		String s = input.string.trim();
		if (s.isEmpty() || s.equals("-") || s.equals("+"))
			return State.Intermediate;
		try {
			long v = Long.parseLong(s);
			if (v >= bottom && v <= top)
				return State.Acceptable;
			return State.Intermediate;
		} catch (NumberFormatException e) {
			return State.Invalid;
		}
	}
}
