/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

/** An event with its type and accepted flag. */
public class QEvent {
	/** Event types. */
	public enum Type {
		None, Close, FocusIn, FocusOut, KeyPress, KeyRelease, MouseButtonPress, MouseButtonRelease, MouseButtonDblClick, MouseMove, Paint, Resize, Wheel, Show, Hide, ContextMenu, Timer, DragEnter, Drop, Enter, Leave
	}

	private final Type type;
	private boolean accepted = true;

	public QEvent(Type type) {
		this.type = type;
	}

	public Type type() {
		return type;
	}

	public void accept() {
		accepted = true;
	}

	public void ignore() {
		accepted = false;
	}

	public boolean isAccepted() {
		return accepted;
	}
}
