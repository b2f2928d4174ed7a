/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** Style options of one item of a view. */
public class QStyleOptionViewItem extends QStyleOption {

	public QStyleOptionViewItem() {
	}
}
