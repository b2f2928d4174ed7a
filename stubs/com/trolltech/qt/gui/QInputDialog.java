/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** Asks for a text; the answer (a String, or null for cancel) comes from StandInAnswers, else it is cancelled. */
public class QInputDialog extends QDialog {
	public QInputDialog() {
	}

	public QInputDialog(QWidget parent) {
		super(parent);
	}

	/** The text entered, or null when cancelled. */
	public static String getText(QWidget parent, String title, String label) {
		return getText(parent, title, label, QLineEdit.EchoMode.Normal, "");
	}

	public static String getText(QWidget parent, String title, String label, QLineEdit.EchoMode mode) {
		return getText(parent, title, label, mode, "");
	}

	public static String getText(QWidget parent, String title, String label, QLineEdit.EchoMode mode, String text) {
		return (String) StandInAnswers.next("QInputDialog.getText(" + label + ")", String.class);
	}
}
