/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

/** A view of a tree model with a header sharing its model and selection. */
public class QTreeView extends QAbstractItemView {
	private final QHeaderView header;

	public QTreeView() {
		this(null);
	}

	public QTreeView(QWidget parent) {
		super(parent);
		header = new QHeaderView(Qt.Orientation.Horizontal, this);
	}

	@Override
	public void setSelectionModel(QItemSelectionModel selectionModel) {
		super.setSelectionModel(selectionModel);
		if (header != null) {
			header.setModel(model());
			header.setSelectionModel(selectionModel);
		}
	}

	public QHeaderView header() {
		return header;
	}
}
