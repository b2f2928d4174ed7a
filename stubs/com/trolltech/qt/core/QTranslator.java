/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

import java.io.File;

/** A translator; the stand-in loads no translation files and knows no translations. */
public class QTranslator extends QObject {
	public QTranslator() {
	}

	public QTranslator(QObject parent) {
		super(parent);
	}

	/** Loads nothing: there are no compiled translation files here. */
	public boolean load(String fileName) {
		return false;
	}

	public boolean load(String fileName, String directory) {
		return load(new File(directory, fileName).getPath());
	}

	public String translate(String context, String text) {
		return null;
	}
}
