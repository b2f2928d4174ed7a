/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.LinkedList;

/**
 * Part of the stand-in only: the answers that modal dialogs give, in order.
 * QDialog.exec() takes an Integer (the result code) or a DialogAction (run on
 * the dialog, e.g. to fill fields and click OK); QMessageBox's static calls take
 * a QMessageBox.StandardButton; QInputDialog.getText and QFileDialog's static
 * calls take a String (null for cancel), getOpenFileNames a List of Strings.
 * When no answer is queued, dialogs cancel.
 */
public final class StandInAnswers {
	/** Acts on a dialog shown by exec(). */
	public interface DialogAction {
		void run(QDialog dialog);
	}

	private static final LinkedList<Object> answers = new LinkedList<Object>();

	private StandInAnswers() {
	}

	/** Queues an answer for the next modal dialog. */
	public static synchronized void add(Object answer) {
		answers.add(answer);
	}

	public static synchronized void clear() {
		answers.clear();
	}

	/** The number of answers not used yet. */
	public static synchronized int size() {
		return answers.size();
	}

	static synchronized boolean isEmpty() {
		return answers.isEmpty();
	}

	/** Takes the next answer, which must be of the given type (or null); null if none is queued. */
	static synchronized Object next(String who, Class<?> type) {
		if (answers.isEmpty())
			return null;
		Object a = answers.removeFirst();
		if (a != null && !type.isInstance(a))
			throw new IllegalStateException(who + " was answered with " + a.getClass().getName() + ": " + a);
		return a;
	}
}
