/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** How a widget likes to grow or shrink. */
public class QSizePolicy {
	/** Size policies. */
	public enum Policy {
		Fixed, Minimum, Maximum, Preferred, Expanding, MinimumExpanding, Ignored
	}

	private Policy horizontal, vertical;
	private boolean heightForWidth;

	public QSizePolicy() {
		this(Policy.Preferred, Policy.Preferred);
	}

	public QSizePolicy(Policy horizontal, Policy vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	public void setHeightForWidth(boolean b) {
		heightForWidth = b;
	}
}
