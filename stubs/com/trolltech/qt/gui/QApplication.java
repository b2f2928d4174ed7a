/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QCoreApplication;

/** The GUI application: top-level windows shown, focus, clipboard and window icon. */
public class QApplication extends QCoreApplication {
	private static final List<QWidget> windows = new ArrayList<QWidget>();
	private static QWidget focusWidget;
	private static QClipboard clipboard;
	private static QStyle style;

	protected QApplication(String[] args) {
		super(args);
	}

	/** Makes the application object once. */
	public static void initialize(String[] args) {
		if (!(instance() instanceof QApplication))
			setInstance(new QApplication(args));
	}

	public static void initialize(String applicationName, String[] args) {
		initialize(args);
		setApplicationName(applicationName);
	}

	public static QClipboard clipboard() {
		if (clipboard == null)
			clipboard = new QClipboard();
		return clipboard;
	}

	/** The style widgets are drawn with. */
	public static synchronized QStyle style() {
		if (style == null)
			style = new QStyle();
		return style;
	}

	/** The top-level windows shown now, in the order they were shown. */
	public static List<QWidget> topLevelWidgets() {
		synchronized (windows) {
			return new ArrayList<QWidget>(windows);
		}
	}

	public static QWidget focusWidget() {
		return focusWidget;
	}

	static void setFocusWidget(QWidget w) {
		focusWidget = w;
	}

	static void windowShown(QWidget w) {
		synchronized (windows) {
			if (!windows.contains(w))
				windows.add(w);
		}
	}

	static void windowClosed(QWidget w) {
		synchronized (windows) {
			windows.remove(w);
		}
	}
}
