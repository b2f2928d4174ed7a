/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

import java.util.Locale;

/** A locale, taken from the Java one. */
public class QLocale {
	private final Locale locale;

	public QLocale() {
		this(Locale.getDefault());
	}

	public QLocale(String name) {
		this(Locale.forLanguageTag(name.replace('_', '-')));
	}

	private QLocale(Locale locale) {
		this.locale = locale;
	}

	public static QLocale system() {
		return new QLocale(Locale.getDefault());
	}

	/** The name as language_COUNTRY, e.g. "en_US". */
	public String name() {
		String c = locale.getCountry();
		return c.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + c;
	}
}
