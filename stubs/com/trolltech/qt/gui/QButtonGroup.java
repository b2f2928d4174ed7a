/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.core.QObject;

/** Groups buttons; an exclusive group keeps one checked. */
public class QButtonGroup extends QObject {
	private final Map<QAbstractButton, Integer> buttons = new LinkedHashMap<QAbstractButton, Integer>();

	public QButtonGroup() {
	}

	public QButtonGroup(QObject parent) {
		super(parent);
	}

	public void addButton(QAbstractButton b) {
		addButton(b, -1);
	}

	public void addButton(QAbstractButton b, int id) {
		buttons.put(b, id);
		b.group = this;
	}

	public List<QAbstractButton> buttons() {
		return new ArrayList<QAbstractButton>(buttons.keySet());
	}

	public boolean exclusive() {
		return true;
	}
}
