/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;

/** A table view with its own model of QTableWidgetItems, horizontal header items and cell widgets. */
public class QTableWidget extends QTableView {

	public final Signal2<Integer, Integer> cellClicked = new Signal2<Integer, Integer>(this);
	public final Signal2<Integer, Integer> cellDoubleClicked = new Signal2<Integer, Integer>(this);
	public final Signal2<Integer, Integer> cellChanged = new Signal2<Integer, Integer>(this);
	public final Signal4<Integer, Integer, Integer, Integer> currentCellChanged = new Signal4<Integer, Integer, Integer, Integer>(this);
	public final Signal1<QTableWidgetItem> itemClicked = new Signal1<QTableWidgetItem>(this);
	public final Signal1<QTableWidgetItem> itemDoubleClicked = new Signal1<QTableWidgetItem>(this);
	public final Signal1<QTableWidgetItem> itemChanged = new Signal1<QTableWidgetItem>(this);
	public final Signal0 itemSelectionChanged = new Signal0(this);

	/** The model behind the widget: rows of cells. */
	private class Model extends QAbstractTableModel {
		final List<List<QTableWidgetItem>> rows = new ArrayList<List<QTableWidgetItem>>();
		final List<QTableWidgetItem> hHeader = new ArrayList<QTableWidgetItem>();
		int columns;

		@Override
		public int rowCount(QModelIndex parent) {
			return parent == null ? rows.size() : 0;
		}

		@Override
		public int columnCount(QModelIndex parent) {
			return parent == null ? columns : 0;
		}

		QTableWidgetItem at(int row, int column) {
			if (row < 0 || row >= rows.size() || column < 0 || column >= columns)
				return null;
			return rows.get(row).get(column);
		}

		@Override
		public Object data(QModelIndex index, int role) {
			QTableWidgetItem it = index == null ? null : at(index.row(), index.column());
			return it == null ? null : it.data(role);
		}

		@Override
		public boolean setData(QModelIndex index, Object value, int role) {
			if (index == null)
				return false;
			QTableWidgetItem it = at(index.row(), index.column());
			if (it == null) {
				it = new QTableWidgetItem();
				setItem(index.row(), index.column(), it);
			}
			it.setData(role, value);
			return true;
		}

		@Override
		public Qt.ItemFlags flags(QModelIndex index) {
			QTableWidgetItem it = index == null ? null : at(index.row(), index.column());
			if (it == null)
				return super.flags(index);
			return it.flags();
		}

		@Override
		public Object headerData(int section, Qt.Orientation orientation, int role) {
			// Only horizontal header items exist here; Qt's QTableWidget also keeps vertical
			// header items.
			QTableWidgetItem it = orientation == Qt.Orientation.Horizontal ? horizontalHeaderItem(section) : null;
			if (it != null)
				return it.data(role);
			return super.headerData(section, orientation, role);
		}

		@Override
		public boolean insertRows(int row, int count, QModelIndex parent) {
			beginInsertRows(null, row, row + count - 1);
			for (int i = 0; i < count; i++) {
				List<QTableWidgetItem> r = new ArrayList<QTableWidgetItem>();
				for (int c = 0; c < columns; c++)
					r.add(null);
				rows.add(row, r);
			}
			endInsertRows();
			return true;
		}

		@Override
		public boolean removeRows(int row, int count, QModelIndex parent) {
			beginRemoveRows(null, row, row + count - 1);
			for (int i = 0; i < count; i++)
				for (QTableWidgetItem it : rows.remove(row))
					if (it != null)
						it.table = null;
			endRemoveRows();
			return true;
		}

		@Override
		public boolean insertColumns(int column, int count, QModelIndex parent) {
			beginInsertColumns(null, column, column + count - 1);
			columns += count;
			for (List<QTableWidgetItem> r : rows)
				for (int i = 0; i < count; i++)
					r.add(column, null);
			endInsertColumns();
			return true;
		}

		@Override
		public boolean removeColumns(int column, int count, QModelIndex parent) {
			beginRemoveColumns(null, column, column + count - 1);
			columns -= count;
			for (List<QTableWidgetItem> r : rows)
				for (int i = 0; i < count; i++) {
					QTableWidgetItem it = r.remove(column);
					if (it != null)
						it.table = null;
				}
			endRemoveColumns();
			return true;
		}

		void changed(int row, int column) {
			QModelIndex i = index(row, column, null);
			dataChanged.emit(i, i);
		}
	}

	private final Model model = new Model();
	private final Map<List<Integer>, QWidget> cellWidgets = new HashMap<List<Integer>, QWidget>();

	public QTableWidget() {
		this(null);
	}

	public QTableWidget(QWidget parent) {
		super(parent);
		setModel(model);
		clicked.connect(this, "indexClicked(QModelIndex)");
		doubleClicked.connect(this, "indexDoubleClicked(QModelIndex)");
	}

	@Override
	public void setSelectionModel(QItemSelectionModel selectionModel) {
		super.setSelectionModel(selectionModel);
		selectionModel.selectionChanged.connect(itemSelectionChanged);
		selectionModel.currentChanged.connect(this, "indexCurrentChanged(QModelIndex,QModelIndex)");
	}

	@SuppressWarnings("unused")
	private void indexClicked(QModelIndex i) {
		cellClicked.emit(i.row(), i.column());
		QTableWidgetItem it = model.at(i.row(), i.column());
		if (it != null)
			itemClicked.emit(it);
	}

	@SuppressWarnings("unused")
	private void indexDoubleClicked(QModelIndex i) {
		cellDoubleClicked.emit(i.row(), i.column());
		QTableWidgetItem it = model.at(i.row(), i.column());
		if (it != null)
			itemDoubleClicked.emit(it);
	}

	@SuppressWarnings("unused")
	private void indexCurrentChanged(QModelIndex now, QModelIndex old) {
		currentCellChanged.emit(now == null ? -1 : now.row(), now == null ? -1 : now.column(),
				old == null ? -1 : old.row(), old == null ? -1 : old.column());
	}

	void itemChangedInternal(QTableWidgetItem it) {
		int r = row(it), c = column(it);
		if (r < 0)
			return;
		model.changed(r, c);
		cellChanged.emit(r, c);
		itemChanged.emit(it);
	}

	public int rowCount() {
		return model.rows.size();
	}

	public void setRowCount(int rows) {
		while (model.rows.size() < rows)
			model.insertRows(model.rows.size(), 1, null);
		while (model.rows.size() > rows)
			removeRow(model.rows.size() - 1);
	}

	public int columnCount() {
		return model.columns;
	}

	public void setColumnCount(int columns) {
		while (model.columns < columns)
			model.insertColumns(model.columns, 1, null);
		while (model.columns > columns)
			removeColumn(model.columns - 1);
	}

	public void insertRow(int row) {
		model.insertRows(row, 1, null);
		shiftWidgets(row, 1);
	}

	public void removeRow(int row) {
		if (row < 0 || row >= model.rows.size())
			return;
		model.removeRows(row, 1, null);
		shiftWidgets(row, -1);
	}

	public void insertColumn(int column) {
		model.insertColumns(column, 1, null);
	}

	public void removeColumn(int column) {
		if (column < 0 || column >= model.columns)
			return;
		model.removeColumns(column, 1, null);
		// Widgets in the removed column are dropped, but those to its right keep their old column
		// number, and insertColumn shifts none; in Qt cell widgets move with their cells.
		for (List<Integer> k : new ArrayList<List<Integer>>(cellWidgets.keySet()))
			if (k.get(1) == column)
				cellWidgets.remove(k);
	}

	/** Moves the cell widgets of rows from row on by delta; a removed row's widgets go away. */
	private void shiftWidgets(int row, int delta) {
		Map<List<Integer>, QWidget> moved = new HashMap<List<Integer>, QWidget>();
		for (Map.Entry<List<Integer>, QWidget> e : cellWidgets.entrySet()) {
			int r = e.getKey().get(0);
			if (r < row)
				moved.put(e.getKey(), e.getValue());
			else if (delta < 0 && r == row)
				continue;
			else
				moved.put(key(r + delta, e.getKey().get(1)), e.getValue());
		}
		cellWidgets.clear();
		cellWidgets.putAll(moved);
	}

	private static List<Integer> key(int row, int column) {
		List<Integer> k = new ArrayList<Integer>();
		k.add(row);
		k.add(column);
		return k;
	}

	public QTableWidgetItem item(int row, int column) {
		return model.at(row, column);
	}

	/** Puts the item in the cell, replacing what was there. */
	public void setItem(int row, int column, QTableWidgetItem item) {
		if (row < 0 || row >= model.rows.size() || column < 0 || column >= model.columns)
			return;
		QTableWidgetItem old = model.rows.get(row).get(column);
		if (old != null)
			old.table = null;
		model.rows.get(row).set(column, item);
		if (item != null)
			item.table = this;
		// Only the model's dataChanged is emitted here, not cellChanged or itemChanged, whereas in
		// Qt putting an item in a cell also emits both.
		model.changed(row, column);
	}

	public QTableWidgetItem takeItem(int row, int column) {
		QTableWidgetItem it = model.at(row, column);
		if (it != null) {
			model.rows.get(row).set(column, null);
			it.table = null;
			model.changed(row, column);
		}
		return it;
	}

	public int row(QTableWidgetItem item) {
		for (int r = 0; r < model.rows.size(); r++)
			if (model.rows.get(r).contains(item))
				return r;
		return -1;
	}

	public int column(QTableWidgetItem item) {
		for (List<QTableWidgetItem> r : model.rows) {
			int c = r.indexOf(item);
			if (c >= 0)
				return c;
		}
		return -1;
	}

	public QModelIndex indexFromItem(QTableWidgetItem item) {
		int r = row(item);
		return r < 0 ? null : model.index(r, column(item), null);
	}

	public QTableWidgetItem itemFromIndex(QModelIndex index) {
		return index == null ? null : model.at(index.row(), index.column());
	}

	/** Removes every item, the header items too; the rows and columns stay. */
	public void clear() {
		for (int r = 0; r < model.rows.size(); r++)
			for (int c = 0; c < model.columns; c++)
				takeItem(r, c);
		model.hHeader.clear();
		cellWidgets.clear();
		selectionModel().clear();
	}

	public void setHorizontalHeaderLabels(List<String> labels) {
		for (int i = 0; i < labels.size(); i++) {
			if (i >= model.columns)
				setColumnCount(i + 1);
			setHorizontalHeaderItem(i, new QTableWidgetItem(labels.get(i)));
		}
	}

	public QTableWidgetItem horizontalHeaderItem(int column) {
		return column >= 0 && column < model.hHeader.size() ? model.hHeader.get(column) : null;
	}

	public void setHorizontalHeaderItem(int column, QTableWidgetItem item) {
		while (model.hHeader.size() <= column)
			model.hHeader.add(null);
		model.hHeader.set(column, item);
		model.headerDataChanged.emit(Qt.Orientation.Horizontal, column, column);
	}

	public QWidget cellWidget(int row, int column) {
		return cellWidgets.get(key(row, column));
	}

	public void setCellWidget(int row, int column, QWidget widget) {
		cellWidgets.put(key(row, column), widget);
		if (widget != null)
			widget.setParent(viewport());
	}

	/** The items of the selected cells, in selection order; empty cells are left out. */
	public List<QTableWidgetItem> selectedItems() {
		List<QTableWidgetItem> out = new ArrayList<QTableWidgetItem>();
		for (QModelIndex i : selectionModel().selectedIndexes()) {
			QTableWidgetItem it = model.at(i.row(), i.column());
			if (it != null)
				out.add(it);
		}
		return out;
	}

	public int currentRow() {
		QModelIndex i = selectionModel().currentIndex();
		return i == null ? -1 : i.row();
	}

	/** Makes the cell current and selects it (or its row, by the selection behaviour). */
	public void setCurrentCell(int row, int column) {
		setCurrentIndex(model.index(row, column, null));
	}

}
