/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/**
 * A dialog. exec() shows it and takes the next answer of StandInAnswers: a
 * result code, or an action run on the dialog; with none it is rejected.
 */
public class QDialog extends QWidget {
	/** Result codes. */
	public enum DialogCode {
		Rejected, Accepted;

		public int value() {
			return ordinal();
		}
	}

	private int result;
	private boolean modal;

	public QDialog() {
	}

	public QDialog(QWidget parent) {
		super(parent);
	}

	/** A dialog is a window of its own even with a parent. */
	@Override
	public boolean isWindow() {
		return true;
	}

	public void setModal(boolean modal) {
		this.modal = modal;
	}

	public int result() {
		return result;
	}

	/** Shows the dialog and answers it from StandInAnswers; returns the result code. */
	public int exec() {
		result = DialogCode.Rejected.value();
		show();
		Object a = StandInAnswers.next(getClass().getName() + ".exec()", Object.class);
		if (a instanceof Integer)
			done((Integer) a);
		else if (a instanceof DialogCode)
			done(((DialogCode) a).value());
		else if (a instanceof StandInAnswers.DialogAction)
			((StandInAnswers.DialogAction) a).run(this);
		else if (a != null)
			throw new IllegalStateException(getClass().getName() + ".exec() was answered with " + a);
		if (isVisible()) {
			if (a == null)
				reject();
			else
				hide();
		}
		return result;
	}

	/** Hides the dialog with the result code. */
	public void done(int r) {
		result = r;
		hide();
	}

	public void accept() {
		done(DialogCode.Accepted.value());
	}

	public void reject() {
		done(DialogCode.Rejected.value());
	}
}
