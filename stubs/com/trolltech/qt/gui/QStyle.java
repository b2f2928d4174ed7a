/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QObject;

/** The look of widgets; nothing is drawn. */
public class QStyle extends QObject {

	public enum PrimitiveElement implements QtEnumerator {
		PE_Frame, PE_FrameFocusRect, PE_PanelButtonCommand, PE_Widget;

		public int value() {
			return ordinal();
		}
	}

	public QStyle() {
	}

	public void drawPrimitive(PrimitiveElement element, QStyleOption option, QPainter painter, QWidget widget) {
	}

	public void drawPrimitive(PrimitiveElement element, QStyleOption option, QPainter painter) {
	}
}
