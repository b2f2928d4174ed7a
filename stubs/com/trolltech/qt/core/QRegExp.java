/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

import java.util.regex.Pattern;

/** A regular expression. */
public class QRegExp {
	private final String pattern;
	private final Pattern compiled;

	public QRegExp(String pattern) {
		this.pattern = pattern;
		this.compiled = Pattern.compile(pattern);
	}

	/** Whether the whole text matches. */
	public boolean exactMatch(String text) {
		return compiled.matcher(text).matches();
	}

	/** Whether the text could still grow into a match. */
	public boolean couldMatch(String text) {
		java.util.regex.Matcher m = compiled.matcher(text);
		return m.matches() || m.hitEnd();
	}
}
