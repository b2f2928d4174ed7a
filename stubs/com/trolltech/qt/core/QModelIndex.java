/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

/**
 * Refers to one item of a model: row, column and the model's internal id. An invalid index has
 * row and column -1.
 */
public class QModelIndex {
	private final int row, column;
	private final long internalId;
	private final QAbstractItemModel model;

	QModelIndex(int row, int column, long internalId, QAbstractItemModel model) {
		this.row = row;
		this.column = column;
		this.internalId = internalId;
		this.model = model;
	}

	public QModelIndex() {
		this(-1, -1, 0, null);
	}

	public int row() {
		return row;
	}

	public int column() {
		return column;
	}

	public long internalId() {
		return internalId;
	}

	public QAbstractItemModel model() {
		return model;
	}

	public boolean isValid() {
		return row >= 0 && column >= 0 && model != null;
	}

	/** The parent item's index, null for a top-level item. */
	public QModelIndex parent() {
		return model == null ? null : model.parent(this);
	}

	public Object data(int role) {
		return model == null ? null : model.data(this, role);
	}

	public Object data() {
		return data(Qt.ItemDataRole.DisplayRole);
	}

	public Qt.ItemFlags flags() {
		return model == null ? new Qt.ItemFlags() : model.flags(this);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof QModelIndex))
			return false;
		QModelIndex i = (QModelIndex) o;
		return i.row == row && i.column == column && i.internalId == internalId && i.model == model;
	}

	@Override
	public int hashCode() {
		return row * 31 + column * 7 + (int) internalId;
	}

	@Override
	public String toString() {
		return "QModelIndex(" + row + "," + column + "," + internalId + ")";
	}
}
