/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;

/** A flat model of rows and columns: every item is top-level. */
public abstract class QAbstractTableModel extends QAbstractItemModel {

	public QAbstractTableModel() {
	}

	public QAbstractTableModel(QObject parent) {
		super(parent);
	}

	@Override
	public QModelIndex index(int row, int column, QModelIndex parent) {
		if (parent != null || row < 0 || column < 0 || row >= rowCount(null) || column >= columnCount(null))
			return null;
		return createIndex(row, column);
	}

	@Override
	public QModelIndex parent(QModelIndex child) {
		return null;
	}

}
