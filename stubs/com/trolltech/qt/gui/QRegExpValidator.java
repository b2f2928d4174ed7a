/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QRegExp;

/** Accepts texts matching a regular expression; a text that may still grow into a match is intermediate. */
public class QRegExpValidator extends QValidator {
	private QRegExp regExp;

	public QRegExpValidator(QRegExp regExp, QObject parent) {
		super(parent);
		this.regExp = regExp;
	}

	@Override
	public State validate(QValidationData input) {
		if (regExp.exactMatch(input.string))
			return State.Acceptable;
		return input.string.isEmpty() || regExp.couldMatch(input.string) ? State.Intermediate : State.Invalid;
	}
}
