/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt;

/** Thrown when a slot named in connect() cannot be found on the receiver. */
public class QNoSuchSlotException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public QNoSuchSlotException(String message) {
		super(message);
	}
}
