/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt;

/** An enum constant with its integer value. */
public interface QtEnumerator {
	int value();
}
