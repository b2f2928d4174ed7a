/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QObject;

/** Checks the text of an input widget. */
public abstract class QValidator extends QObject {
	/** How acceptable a text is. */
	public enum State {
		Invalid, Intermediate, Acceptable
	}

	/** The text to check and the cursor position in it; a validator may change both. */
	public static class QValidationData {
		public String string;
		public int position;

		public QValidationData(String string, int position) {
			this.string = string;
			this.position = position;
		}
	}

	public QValidator() {
	}

	public QValidator(QObject parent) {
		super(parent);
	}

	public abstract State validate(QValidationData input);
}
