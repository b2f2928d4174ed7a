/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;

/**
 * Shows the top-level rows of a source model that filterAcceptsRow lets through, in the source's
 * order, and passes data, flags and edits through to the source. The row list is rebuilt when
 * the source changes.
 */
public class QSortFilterProxyModel extends QAbstractItemModel {
	private QAbstractItemModel source;
	private final List<Integer> rows = new ArrayList<Integer>();
	/**
	 * Stored only: a source dataChanged never re-filters here, while in Qt a true value makes the
	 * proxy re-filter and re-sort changed rows.
	 */
	private boolean dynamicSortFilter;

	public QSortFilterProxyModel() {
	}

	public QSortFilterProxyModel(QObject parent) {
		super(parent);
	}

	public QAbstractItemModel sourceModel() {
		return source;
	}

	public void setSourceModel(QAbstractItemModel model) {
		if (source != null) {
			source.dataChanged.disconnect(this);
			source.headerDataChanged.disconnect(headerDataChanged);
			source.rowsInserted.disconnect(this);
			source.rowsRemoved.disconnect(this);
			source.columnsInserted.disconnect(this);
			source.columnsRemoved.disconnect(this);
			source.modelReset.disconnect(this);
			source.layoutChanged.disconnect(this);
		}
		source = model;
		if (model != null) {
			model.dataChanged.connect(this, "sourceDataChanged(QModelIndex,QModelIndex)");
			model.headerDataChanged.connect(headerDataChanged);
			// Row and column changes from the source reset the whole proxy through invalidate; Qt
			// forwards finer insert and remove signals instead.
			model.rowsInserted.connect(this, "invalidate()");
			model.rowsRemoved.connect(this, "invalidate()");
			model.columnsInserted.connect(this, "invalidate()");
			model.columnsRemoved.connect(this, "invalidate()");
			model.modelReset.connect(this, "invalidate()");
			model.layoutChanged.connect(this, "invalidate()");
		}
		invalidate();
	}

	public boolean dynamicSortFilter() {
		return dynamicSortFilter;
	}

	public void setDynamicSortFilter(boolean enable) {
		dynamicSortFilter = enable;
	}

	/** Rebuilds the list of shown rows and tells views that everything changed. */
	public void invalidate() {
		beginResetModel();
		rows.clear();
		if (source != null)
			for (int r = 0; r < source.rowCount(null); r++)
				if (filterAcceptsRow(r, null))
					rows.add(r);
		endResetModel();
	}

	/** Whether a source row is shown; all are by default. */
	protected boolean filterAcceptsRow(int sourceRow, QModelIndex sourceParent) {
		return true;
	}

	/** Order of two source items: by their display text by default. */
	protected boolean lessThan(QModelIndex left, QModelIndex right) {
		Object a = source.data(left, Qt.ItemDataRole.DisplayRole);
		Object b = source.data(right, Qt.ItemDataRole.DisplayRole);
		// Values compare as text, so 10 sorts before 9, where Qt compares numbers by value; no
		// method of this stub sorts rows.
		return String.valueOf(a).compareTo(String.valueOf(b)) < 0;
	}

	@SuppressWarnings("unused")
	private void sourceDataChanged(QModelIndex topLeft, QModelIndex bottomRight) {
		QModelIndex a = mapFromSource(topLeft), b = mapFromSource(bottomRight);
		if (a != null && b != null)
			dataChanged.emit(a, b);
	}

	public QModelIndex mapToSource(QModelIndex proxyIndex) {
		if (proxyIndex == null || source == null || proxyIndex.row() < 0 || proxyIndex.row() >= rows.size())
			return null;
		return source.index(rows.get(proxyIndex.row()), proxyIndex.column(), null);
	}

	public QModelIndex mapFromSource(QModelIndex sourceIndex) {
		if (sourceIndex == null)
			return null;
		int r = rows.indexOf(sourceIndex.row());
		return r < 0 ? null : createIndex(r, sourceIndex.column());
	}

	@Override
	public int rowCount(QModelIndex parent) {
		// Only top-level rows are shown; Qt also filters the children of a tree source.
		return parent == null ? rows.size() : 0;
	}

	@Override
	public int columnCount(QModelIndex parent) {
		return parent == null && source != null ? source.columnCount(null) : 0;
	}

	@Override
	public QModelIndex index(int row, int column, QModelIndex parent) {
		if (parent != null || row < 0 || row >= rows.size() || column < 0 || column >= columnCount(null))
			return null;
		return createIndex(row, column);
	}

	@Override
	public QModelIndex parent(QModelIndex child) {
		return null;
	}

	@Override
	public Object data(QModelIndex index, int role) {
		QModelIndex s = mapToSource(index);
		return s == null ? null : source.data(s, role);
	}

	@Override
	public boolean setData(QModelIndex index, Object value, int role) {
		QModelIndex s = mapToSource(index);
		return s != null && source.setData(s, value, role);
	}

	@Override
	public Qt.ItemFlags flags(QModelIndex index) {
		QModelIndex s = mapToSource(index);
		return s == null ? super.flags(index) : source.flags(s);
	}

	@Override
	public Object headerData(int section, Qt.Orientation orientation, int role) {
		if (source == null)
			return null;
		if (orientation == Qt.Orientation.Vertical)
			return section >= 0 && section < rows.size() ? source.headerData(rows.get(section), orientation, role) : null;
		return source.headerData(section, orientation, role);
	}
}
