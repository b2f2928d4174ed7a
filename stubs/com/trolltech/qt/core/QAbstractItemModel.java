/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

/**
 * Base of item models. A null index stands for the invisible root. Subclasses give the counts,
 * data, index and parent; structural changes are announced with the begin/end calls, which emit
 * the matching signals.
 */
public abstract class QAbstractItemModel extends QObject {

	public final Signal2<QModelIndex, QModelIndex> dataChanged = new Signal2<QModelIndex, QModelIndex>(this);
	public final Signal3<Qt.Orientation, Integer, Integer> headerDataChanged = new Signal3<Qt.Orientation, Integer, Integer>(this);
	public final Signal3<QModelIndex, Integer, Integer> rowsAboutToBeInserted = new Signal3<QModelIndex, Integer, Integer>(this);
	public final Signal3<QModelIndex, Integer, Integer> rowsInserted = new Signal3<QModelIndex, Integer, Integer>(this);
	public final Signal3<QModelIndex, Integer, Integer> rowsAboutToBeRemoved = new Signal3<QModelIndex, Integer, Integer>(this);
	public final Signal3<QModelIndex, Integer, Integer> rowsRemoved = new Signal3<QModelIndex, Integer, Integer>(this);
	public final Signal3<QModelIndex, Integer, Integer> columnsAboutToBeInserted = new Signal3<QModelIndex, Integer, Integer>(this);
	public final Signal3<QModelIndex, Integer, Integer> columnsInserted = new Signal3<QModelIndex, Integer, Integer>(this);
	public final Signal3<QModelIndex, Integer, Integer> columnsAboutToBeRemoved = new Signal3<QModelIndex, Integer, Integer>(this);
	public final Signal3<QModelIndex, Integer, Integer> columnsRemoved = new Signal3<QModelIndex, Integer, Integer>(this);
	public final Signal0 layoutAboutToBeChanged = new Signal0(this);
	public final Signal0 layoutChanged = new Signal0(this);
	public final Signal0 modelAboutToBeReset = new Signal0(this);
	public final Signal0 modelReset = new Signal0(this);

	/** The pending begin call: parent, first, last. */
	private QModelIndex pendingParent;
	private int pendingFirst, pendingLast;

	public QAbstractItemModel() {
	}

	public QAbstractItemModel(QObject parent) {
		super(parent);
	}

	public abstract int rowCount(QModelIndex parent);

	public abstract int columnCount(QModelIndex parent);

	public abstract Object data(QModelIndex index, int role);

	public abstract QModelIndex index(int row, int column, QModelIndex parent);

	public abstract QModelIndex parent(QModelIndex child);

	public final int rowCount() {
		return rowCount(null);
	}

	public final int columnCount() {
		return columnCount(null);
	}

	public final QModelIndex index(int row, int column) {
		return index(row, column, null);
	}

	public final Object data(QModelIndex index) {
		return data(index, Qt.ItemDataRole.DisplayRole);
	}

	/** Data of a top-level cell. */
	public final Object data(int row, int column, int role) {
		return data(index(row, column, null), role);
	}

	public final Object data(int row, int column) {
		return data(row, column, Qt.ItemDataRole.DisplayRole);
	}

	public boolean setData(QModelIndex index, Object value, int role) {
		return false;
	}

	public final boolean setData(QModelIndex index, Object value) {
		return setData(index, value, Qt.ItemDataRole.EditRole);
	}

	public final boolean setData(int row, int column, Object value) {
		return setData(index(row, column, null), value, Qt.ItemDataRole.EditRole);
	}

	/** By default sections are numbered from 1. */
	public Object headerData(int section, Qt.Orientation orientation, int role) {
		if (role == Qt.ItemDataRole.DisplayRole)
			return section + 1;
		return null;
	}

	public final Object headerData(int section, Qt.Orientation orientation) {
		return headerData(section, orientation, Qt.ItemDataRole.DisplayRole);
	}

	public boolean setHeaderData(int section, Qt.Orientation orientation, Object value, int role) {
		return false;
	}

	public final boolean setHeaderData(int section, Qt.Orientation orientation, Object value) {
		return setHeaderData(section, orientation, value, Qt.ItemDataRole.EditRole);
	}

	public Qt.ItemFlags flags(QModelIndex index) {
		if (index == null)
			return new Qt.ItemFlags(Qt.ItemFlag.NoItemFlags);
		return new Qt.ItemFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
	}

	public boolean insertRows(int row, int count, QModelIndex parent) {
		return false;
	}

	public boolean insertColumns(int column, int count, QModelIndex parent) {
		return false;
	}

	public boolean removeRows(int row, int count, QModelIndex parent) {
		return false;
	}

	public boolean removeColumns(int column, int count, QModelIndex parent) {
		return false;
	}

	public final boolean insertRows(int row, int count) {
		return insertRows(row, count, null);
	}

	public final boolean insertColumns(int column, int count) {
		return insertColumns(column, count, null);
	}

	public final boolean removeRows(int row, int count) {
		return removeRows(row, count, null);
	}

	public final boolean removeColumns(int column, int count) {
		return removeColumns(column, count, null);
	}

	public final boolean insertRow(int row) {
		return insertRows(row, 1, null);
	}

	public final boolean insertRow(int row, QModelIndex parent) {
		return insertRows(row, 1, parent);
	}

	public final boolean insertColumn(int column) {
		return insertColumns(column, 1, null);
	}

	public final boolean insertColumn(int column, QModelIndex parent) {
		return insertColumns(column, 1, parent);
	}

	public final boolean removeRow(int row) {
		return removeRows(row, 1, null);
	}

	public final boolean removeRow(int row, QModelIndex parent) {
		return removeRows(row, 1, parent);
	}

	public final boolean removeColumn(int column) {
		return removeColumns(column, 1, null);
	}

	public final boolean removeColumn(int column, QModelIndex parent) {
		return removeColumns(column, 1, parent);
	}

	protected final QModelIndex createIndex(int row, int column) {
		return new QModelIndex(row, column, 0, this);
	}

	protected final QModelIndex createIndex(int row, int column, int internalId) {
		return new QModelIndex(row, column, internalId, this);
	}

	protected final QModelIndex createIndex(int row, int column, long internalId) {
		return new QModelIndex(row, column, internalId, this);
	}

	/**
	 * Only one pending change is kept, so a second begin call before the matching end overwrites
	 * it. Qt keeps a stack of pending changes and also updates persistent indexes in the end
	 * calls, and this stub does neither.
	 */
	private void begin(QModelIndex parent, int first, int last) {
		pendingParent = parent;
		pendingFirst = first;
		pendingLast = last;
	}

	protected final void beginInsertRows(QModelIndex parent, int first, int last) {
		begin(parent, first, last);
		rowsAboutToBeInserted.emit(parent, first, last);
	}

	protected final void endInsertRows() {
		rowsInserted.emit(pendingParent, pendingFirst, pendingLast);
	}

	protected final void beginRemoveRows(QModelIndex parent, int first, int last) {
		begin(parent, first, last);
		rowsAboutToBeRemoved.emit(parent, first, last);
	}

	protected final void endRemoveRows() {
		rowsRemoved.emit(pendingParent, pendingFirst, pendingLast);
	}

	protected final void beginInsertColumns(QModelIndex parent, int first, int last) {
		begin(parent, first, last);
		columnsAboutToBeInserted.emit(parent, first, last);
	}

	protected final void endInsertColumns() {
		columnsInserted.emit(pendingParent, pendingFirst, pendingLast);
	}

	protected final void beginRemoveColumns(QModelIndex parent, int first, int last) {
		begin(parent, first, last);
		columnsAboutToBeRemoved.emit(parent, first, last);
	}

	protected final void endRemoveColumns() {
		columnsRemoved.emit(pendingParent, pendingFirst, pendingLast);
	}

	protected final void beginResetModel() {
		modelAboutToBeReset.emit();
	}

	protected final void endResetModel() {
		modelReset.emit();
	}

	/** Tells views that everything may have changed. */
	protected final void reset() {
		beginResetModel();
		endResetModel();
	}
}
