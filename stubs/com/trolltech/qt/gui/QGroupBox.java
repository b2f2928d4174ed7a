/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** A titled frame. */
public class QGroupBox extends QWidget {
	private String title = "";

	public QGroupBox() {
	}

	public QGroupBox(QWidget parent) {
		super(parent);
	}

	public QGroupBox(String title) {
		setTitle(title);
	}

	public QGroupBox(String title, QWidget parent) {
		super(parent);
		setTitle(title);
	}

	public String title() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}
}
