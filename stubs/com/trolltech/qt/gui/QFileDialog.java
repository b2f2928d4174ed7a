/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * File dialogs. The static calls take their answer (a file name, or a List of
 * them for getOpenFileNames; null for cancel) from StandInAnswers; cancelled
 * they give an empty string or list.
 */
public class QFileDialog extends QDialog {
	/** A name filter such as "Images (*.png *.jpg)". */
	public static class Filter {
		public String filter;
		public String selectedFilter = "";

		public Filter(String filter) {
			this.filter = filter;
		}
	}

	public QFileDialog() {
	}

	public QFileDialog(QWidget parent) {
		super(parent);
	}

	private static String answer(String kind, String caption) {
		String s = (String) StandInAnswers.next("QFileDialog." + kind + "(" + caption + ")", String.class);
		return s == null ? "" : s;
	}

	public static String getOpenFileName(QWidget parent, String caption) {
		return answer("getOpenFileName", caption);
	}

	public static String getOpenFileName(QWidget parent, String caption, String dir) {
		return answer("getOpenFileName", caption);
	}

	public static String getOpenFileName(QWidget parent, String caption, String dir, Filter filter) {
		return answer("getOpenFileName", caption);
	}

	/** The files chosen; empty when cancelled. */
	@SuppressWarnings("unchecked")
	public static List<String> getOpenFileNames(QWidget parent, String caption, String dir, Filter filter) {
		List<String> l = (List<String>) StandInAnswers.next("QFileDialog.getOpenFileNames(" + caption + ")", List.class);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	public static String getSaveFileName(QWidget parent, String caption) {
		return answer("getSaveFileName", caption);
	}

	public static String getSaveFileName(QWidget parent, String caption, String dir) {
		return answer("getSaveFileName", caption);
	}

	public static String getSaveFileName(QWidget parent, String caption, String dir, Filter filter) {
		return answer("getSaveFileName", caption);
	}

	public static String getExistingDirectory(QWidget parent, String caption) {
		return answer("getExistingDirectory", caption);
	}

	public static String getExistingDirectory(QWidget parent, String caption, String dir) {
		return answer("getExistingDirectory", caption);
	}
}
