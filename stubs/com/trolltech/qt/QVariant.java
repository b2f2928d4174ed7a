/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt;

/** An empty value: models give it back where they have no data. */
public class QVariant {
	public QVariant() {
	}

	public boolean isValid() {
		return false;
	}
}
