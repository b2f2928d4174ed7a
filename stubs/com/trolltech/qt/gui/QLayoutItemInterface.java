/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** What a layout holds: a widget item, empty space, or a nested layout. */
public interface QLayoutItemInterface {
	QWidget widget();

	QLayout layout();
}
