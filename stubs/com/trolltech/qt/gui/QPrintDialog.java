/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** Lets the user set up a printer; exec() answers like any dialog. */
public class QPrintDialog extends QDialog {
	private final QPrinter printer;

	public QPrintDialog(QPrinter printer) {
		this(printer, null);
	}

	public QPrintDialog(QPrinter printer, QWidget parent) {
		super(parent);
		this.printer = printer;
	}

	public QPrinter printer() {
		return printer;
	}
}
