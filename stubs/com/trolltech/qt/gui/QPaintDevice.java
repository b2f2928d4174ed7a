/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** Something a QPainter can be opened on. */
public interface QPaintDevice {

	int width();

	int height();
}
