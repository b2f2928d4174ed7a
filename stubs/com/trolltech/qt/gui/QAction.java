/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QObject;

/** A menu or toolbar entry; trigger() emits triggered. */
public class QAction extends QObject {
	private String text = "";
	private QIcon icon;
	private boolean enabled = true, separator;
	private String statusTip = "", toolTip = "";
	private QKeySequence shortcut;
	private Object data;
	private QMenu menu;

	public final Signal1<Boolean> triggered = new Signal1<Boolean>(this);

	public QAction(QObject parent) {
		super(parent);
	}

	public QAction(String text, QObject parent) {
		super(parent);
		this.text = text == null ? "" : text;
	}

	public QAction(QIcon icon, String text, QObject parent) {
		this(text, parent);
		this.icon = icon;
	}

	public String text() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public QIcon icon() {
		return icon;
	}

	public void setIcon(QIcon icon) {
		this.icon = icon;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	void setSeparator(boolean separator) {
		this.separator = separator;
	}

	public String statusTip() {
		return statusTip;
	}

	public void setStatusTip(String tip) {
		statusTip = tip == null ? "" : tip;
	}

	public String toolTip() {
		// With no tool tip set this gives the text exactly as set, whereas Qt strips mnemonic
		// ampersands and a trailing ellipsis from it.
		return toolTip.isEmpty() ? text : toolTip;
	}

	public void setToolTip(String tip) {
		toolTip = tip == null ? "" : tip;
	}

	public QKeySequence shortcut() {
		return shortcut;
	}

	public void setShortcuts(QKeySequence.StandardKey key) {
		shortcut = new QKeySequence(key);
	}

	public Object data() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public QMenu menu() {
		return menu;
	}

	void setMenu(QMenu menu) {
		this.menu = menu;
	}

	/** Activates the action when enabled: emits triggered. */
	public void trigger() {
		if (enabled && !separator)
			triggered.emit(false);
	}
}
