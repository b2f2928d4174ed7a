/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

/** A view of a table model with a horizontal and a vertical header sharing its model and selection. */
public class QTableView extends QAbstractItemView {
	private QHeaderView horizontalHeader, verticalHeader;
	private boolean showGrid = true, sortingEnabled;

	public QTableView() {
		this(null);
	}

	public QTableView(QWidget parent) {
		super(parent);
		horizontalHeader = new QHeaderView(Qt.Orientation.Horizontal, this);
		verticalHeader = new QHeaderView(Qt.Orientation.Vertical, this);
	}

	@Override
	public void setSelectionModel(QItemSelectionModel selectionModel) {
		super.setSelectionModel(selectionModel);
		for (QHeaderView h : new QHeaderView[] { horizontalHeader, verticalHeader })
			if (h != null)
				share(h);
	}

	/** Gives the header this view's model and selection model. */
	private void share(QHeaderView h) {
		h.setModel(model());
		h.setSelectionModel(selectionModel());
	}

	public QHeaderView horizontalHeader() {
		return horizontalHeader;
	}

	public QHeaderView verticalHeader() {
		return verticalHeader;
	}

	public void setHorizontalHeader(QHeaderView header) {
		horizontalHeader = header;
		header.setParent(this);
		share(header);
	}

	public void setVerticalHeader(QHeaderView header) {
		verticalHeader = header;
		header.setParent(this);
		share(header);
	}

	public boolean showGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public boolean isSortingEnabled() {
		return sortingEnabled;
	}

	public void setSortingEnabled(boolean enable) {
		sortingEnabled = enable;
	}

	public void resizeColumnsToContents() {
		horizontalHeader.resizeSections(QHeaderView.ResizeMode.ResizeToContents);
	}

	public void resizeRowsToContents() {
		verticalHeader.resizeSections(QHeaderView.ResizeMode.ResizeToContents);
	}

}
