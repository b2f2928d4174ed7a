/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** A push button, maybe with a menu. */
public class QPushButton extends QAbstractButton {
	private boolean isDefault;
	private QMenu menu;

	public QPushButton() {
	}

	public QPushButton(QWidget parent) {
		super(parent);
	}

	public QPushButton(String text) {
		setText(text);
	}

	public QPushButton(String text, QWidget parent) {
		super(parent);
		setText(text);
	}

	public QPushButton(QIcon icon, String text) {
		setIcon(icon);
		setText(text);
	}

	public QPushButton(QIcon icon, String text, QWidget parent) {
		super(parent);
		setIcon(icon);
		setText(text);
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public QMenu menu() {
		return menu;
	}

	public void setMenu(QMenu menu) {
		this.menu = menu;
	}
}
