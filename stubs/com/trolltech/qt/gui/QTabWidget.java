/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

/** Pages shown one at a time under tabs. */
public class QTabWidget extends QWidget {
	private final List<QWidget> pages = new ArrayList<QWidget>();
	private final List<String> labels = new ArrayList<String>();
	private int current = -1;

	public QTabWidget() {
	}

	public QTabWidget(QWidget parent) {
		super(parent);
	}

	public int addTab(QWidget page, String label) {
		return insertTab(pages.size(), page, null, label);
	}

	public int addTab(QWidget page, QIcon icon, String label) {
		return insertTab(pages.size(), page, icon, label);
	}

	public int insertTab(int index, QWidget page, String label) {
		return insertTab(index, page, null, label);
	}

	/** Inserts a page; the first page becomes current. */
	public int insertTab(int index, QWidget page, QIcon icon, String label) {
		int i = Math.max(0, Math.min(index, pages.size()));
		pages.add(i, page);
		labels.add(i, label == null ? "" : label);
		page.setParent(this);
		if (current < 0)
			setCurrentIndex(0);
		else if (i <= current)
			current++;
		return i;
	}

	public int currentIndex() {
		return current;
	}

	public void setCurrentIndex(int index) {
		int i = index >= 0 && index < pages.size() ? index : -1;
		current = i;
	}
}
