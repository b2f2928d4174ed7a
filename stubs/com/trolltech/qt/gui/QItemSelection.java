/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QModelIndex;

/** A set of selected items, kept as their indexes. */
public class QItemSelection {
	private final List<QModelIndex> indexes = new ArrayList<QModelIndex>();

	public QItemSelection() {
	}

	public QItemSelection(List<QModelIndex> indexes) {
		this.indexes.addAll(indexes);
	}

	public List<QModelIndex> indexes() {
		return new ArrayList<QModelIndex>(indexes);
	}

	public boolean contains(QModelIndex index) {
		return indexes.contains(index);
	}

	public boolean isEmpty() {
		return indexes.isEmpty();
	}

	public int size() {
		return indexes.size();
	}
}
