/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QObject;

/** Accepts real numbers within a range. */
public class QDoubleValidator extends QValidator {
	private double bottom = -Double.MAX_VALUE, top = Double.MAX_VALUE;
	private int decimals = 1000;

	public QDoubleValidator() {
	}

	public QDoubleValidator(QObject parent) {
		super(parent);
	}

	public QDoubleValidator(double bottom, double top, int decimals, QObject parent) {
		super(parent);
		setRange(bottom, top, decimals);
	}

	public void setRange(double bottom, double top, int decimals) {
		this.bottom = bottom;
		this.top = top;
		this.decimals = decimals;
	}

	@Override
	public State validate(QValidationData input) {
		String s = input.string.trim();
		if (s.isEmpty() || s.equals("-") || s.equals("+") || s.equals("."))
			return State.Intermediate;
		// Only '.' counts as the decimal point here, with no group separators; Qt reads numbers by
		// the validator's locale.
		if (!s.matches("[+-]?[0-9]*\\.?[0-9]*([eE][+-]?[0-9]*)?"))
			return State.Invalid;
		try {
			double v = Double.parseDouble(s);
			int dot = s.indexOf('.');
			if (dot >= 0 && !s.matches(".*[eE].*") && s.length() - dot - 1 > decimals)
				return State.Invalid;
			return v >= bottom && v <= top ? State.Acceptable : State.Intermediate;
		} catch (NumberFormatException e) {
			return State.Intermediate;
		}
	}
}
