/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.QFlags;
import com.trolltech.qt.QtEnumerator;

/**
 * Message boxes. The static calls take their answer (a StandardButton) from
 * StandInAnswers; with none they give the escape button (Cancel, else No, else
 * the default, else the first button offered).
 */
public class QMessageBox extends QDialog {
	/** The buttons a message box may offer. */
	public enum StandardButton implements QtEnumerator {
		NoButton(0), Ok(0x400), Save(0x800), SaveAll(0x1000), Open(0x2000), Yes(0x4000), YesToAll(0x8000), No(0x10000), NoToAll(0x20000), Abort(0x40000), Retry(0x80000), Ignore(0x100000), Close(0x200000), Cancel(0x400000), Discard(0x800000), Help(0x1000000), Apply(0x2000000), Reset(0x4000000), RestoreDefaults(0x8000000);

		private final int v;

		StandardButton(int v) {
			this.v = v;
		}

		public int value() {
			return v;
		}
	}

	/** A set of buttons. */
	public static class StandardButtons extends QFlags<StandardButton> {
		public StandardButtons(StandardButton... buttons) {
			super(buttons);
		}

		public StandardButtons(int value) {
			super(value);
		}
	}

	public QMessageBox() {
	}

	public QMessageBox(QWidget parent) {
		super(parent);
	}

	/**
	 * Nothing is shown and the title is ignored. The answer is looked up by kind and text, so
	 * question with text "Quit?" asks StandInAnswers for "QMessageBox.question(Quit?)". A given
	 * answer is returned even when that button was not offered, which Qt's dialog cannot do.
	 */
	private static StandardButton answer(String kind, String title, String text, StandardButtons buttons, StandardButton defaultButton) {
		Object a = StandInAnswers.next("QMessageBox." + kind + "(" + text + ")", StandardButton.class);
		if (a != null)
			return (StandardButton) a;
		if (buttons.isSet(StandardButton.Cancel))
			return StandardButton.Cancel;
		if (buttons.isSet(StandardButton.No))
			return StandardButton.No;
		if (defaultButton != null && defaultButton != StandardButton.NoButton)
			return defaultButton;
		// Enum order is ascending flag value, not the order the caller listed. So offering Yes and
		// Save, with no Cancel, No or default, gives Save, because 0x800 comes before 0x4000.
		for (StandardButton b : StandardButton.values())
			if (b != StandardButton.NoButton && buttons.isSet(b))
				return b;
		return StandardButton.NoButton;
	}

	private static StandardButtons orOk(StandardButton... buttons) {
		return buttons.length == 0 ? new StandardButtons(StandardButton.Ok) : new StandardButtons(buttons);
	}

	public static StandardButton information(QWidget parent, String title, String text, StandardButton... buttons) {
		return answer("information", title, text, orOk(buttons), null);
	}

	public static StandardButton information(QWidget parent, String title, String text, StandardButtons buttons) {
		return answer("information", title, text, buttons, null);
	}

	public static StandardButton information(QWidget parent, String title, String text, StandardButtons buttons, StandardButton defaultButton) {
		return answer("information", title, text, buttons, defaultButton);
	}

	public static StandardButton question(QWidget parent, String title, String text, StandardButton... buttons) {
		return answer("question", title, text, orOk(buttons), null);
	}

	public static StandardButton question(QWidget parent, String title, String text, StandardButtons buttons) {
		return answer("question", title, text, buttons, null);
	}

	public static StandardButton question(QWidget parent, String title, String text, StandardButtons buttons, StandardButton defaultButton) {
		return answer("question", title, text, buttons, defaultButton);
	}

	public static StandardButton warning(QWidget parent, String title, String text, StandardButton... buttons) {
		return answer("warning", title, text, orOk(buttons), null);
	}

	public static StandardButton warning(QWidget parent, String title, String text, StandardButtons buttons) {
		return answer("warning", title, text, buttons, null);
	}

	public static StandardButton warning(QWidget parent, String title, String text, StandardButtons buttons, StandardButton defaultButton) {
		return answer("warning", title, text, buttons, defaultButton);
	}

	public static StandardButton critical(QWidget parent, String title, String text, StandardButton... buttons) {
		return answer("critical", title, text, orOk(buttons), null);
	}

	public static StandardButton critical(QWidget parent, String title, String text, StandardButtons buttons) {
		return answer("critical", title, text, buttons, null);
	}

	public static StandardButton critical(QWidget parent, String title, String text, StandardButtons buttons, StandardButton defaultButton) {
		return answer("critical", title, text, buttons, defaultButton);
	}
}
