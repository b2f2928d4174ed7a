/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

/** Rows of a label (or field) beside a field. */
public class QFormLayout extends QLayout {
	private int rows;

	public QFormLayout() {
	}

	public QFormLayout(QWidget parent) {
		super(parent);
	}

	public void addRow(String label, QWidget field) {
		addRow(new QLabel(label), field);
	}

	public void addRow(String label, QLayout field) {
		addRow(new QLabel(label), field);
	}

	public void addRow(QWidget label, QWidget field) {
		insertItemAt(-1, new QLayoutItem(label), 0);
		insertItemAt(-1, new QLayoutItem(field), 0);
		rows++;
	}

	public void addRow(QWidget label, QLayout field) {
		insertItemAt(-1, new QLayoutItem(label), 0);
		insertItemAt(-1, field, 0);
		rows++;
	}

	public void addRow(QWidget widget) {
		insertItemAt(-1, new QLayoutItem(widget), 0);
		rows++;
	}

	public void addRow(QLayout layout) {
		insertItemAt(-1, layout, 0);
		rows++;
	}

	public int rowCount() {
		return rows;
	}
}
