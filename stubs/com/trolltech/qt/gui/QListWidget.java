/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;

/** A list view with its own model of QListWidgetItems. */
public class QListWidget extends QAbstractItemView {

	public final Signal1<QListWidgetItem> itemClicked = new Signal1<QListWidgetItem>(this);
	public final Signal1<QListWidgetItem> itemDoubleClicked = new Signal1<QListWidgetItem>(this);
	public final Signal1<QListWidgetItem> itemActivated = new Signal1<QListWidgetItem>(this);
	public final Signal1<QListWidgetItem> itemChanged = new Signal1<QListWidgetItem>(this);
	public final Signal2<QListWidgetItem, QListWidgetItem> currentItemChanged = new Signal2<QListWidgetItem, QListWidgetItem>(this);
	public final Signal1<Integer> currentRowChanged = new Signal1<Integer>(this);
	public final Signal1<String> currentTextChanged = new Signal1<String>(this);
	public final Signal0 itemSelectionChanged = new Signal0(this);

	/** The model behind the widget: one column of items. */
	private class Model extends QAbstractTableModel {
		final List<QListWidgetItem> items = new ArrayList<QListWidgetItem>();

		@Override
		public int rowCount(QModelIndex parent) {
			return parent == null ? items.size() : 0;
		}

		@Override
		public int columnCount(QModelIndex parent) {
			return parent == null ? 1 : 0;
		}

		QListWidgetItem at(int row) {
			return row >= 0 && row < items.size() ? items.get(row) : null;
		}

		@Override
		public Object data(QModelIndex index, int role) {
			QListWidgetItem it = index == null ? null : at(index.row());
			return it == null ? null : it.data(role);
		}

		@Override
		public boolean setData(QModelIndex index, Object value, int role) {
			QListWidgetItem it = index == null ? null : at(index.row());
			if (it == null)
				return false;
			it.setData(role, value);
			return true;
		}

		@Override
		public Qt.ItemFlags flags(QModelIndex index) {
			QListWidgetItem it = index == null ? null : at(index.row());
			return it == null ? super.flags(index) : it.flags();
		}

		void insert(int row, QListWidgetItem item) {
			beginInsertRows(null, row, row);
			items.add(row, item);
			endInsertRows();
		}

		QListWidgetItem take(int row) {
			beginRemoveRows(null, row, row);
			QListWidgetItem it = items.remove(row);
			endRemoveRows();
			return it;
		}

		void changed(int row) {
			QModelIndex i = index(row, 0, null);
			dataChanged.emit(i, i);
		}
	}

	private final Model model = new Model();

	public QListWidget() {
		this(null);
	}

	public QListWidget(QWidget parent) {
		super(parent);
		setModel(model);
		clicked.connect(this, "indexClicked(QModelIndex)");
		doubleClicked.connect(this, "indexDoubleClicked(QModelIndex)");
		activated.connect(this, "indexActivated(QModelIndex)");
	}

	@Override
	public void setSelectionModel(QItemSelectionModel selectionModel) {
		super.setSelectionModel(selectionModel);
		// The signals of a replaced selection model stay connected to this widget, so it can still
		// emit itemSelectionChanged and the current-item signals. Qt's QListWidget disconnects the
		// old selection model before it connects the new one.
		selectionModel.selectionChanged.connect(itemSelectionChanged);
		selectionModel.currentChanged.connect(this, "indexCurrentChanged(QModelIndex,QModelIndex)");
	}

	@SuppressWarnings("unused")
	private void indexClicked(QModelIndex i) {
		QListWidgetItem it = model.at(i.row());
		if (it != null)
			itemClicked.emit(it);
	}

	@SuppressWarnings("unused")
	private void indexDoubleClicked(QModelIndex i) {
		QListWidgetItem it = model.at(i.row());
		if (it != null)
			itemDoubleClicked.emit(it);
	}

	@SuppressWarnings("unused")
	private void indexActivated(QModelIndex i) {
		QListWidgetItem it = model.at(i.row());
		if (it != null)
			itemActivated.emit(it);
	}

	@SuppressWarnings("unused")
	private void indexCurrentChanged(QModelIndex now, QModelIndex old) {
		QListWidgetItem n = now == null ? null : model.at(now.row());
		currentItemChanged.emit(n, old == null ? null : model.at(old.row()));
		currentRowChanged.emit(now == null ? -1 : now.row());
		currentTextChanged.emit(n == null ? "" : n.text());
	}

	void itemChangedInternal(QListWidgetItem it) {
		int r = row(it);
		if (r < 0)
			return;
		model.changed(r);
		itemChanged.emit(it);
	}

	public int count() {
		return model.items.size();
	}

	public void addItem(String label) {
		addItem(new QListWidgetItem(label));
	}

	public void addItem(QListWidgetItem item) {
		insertItem(model.items.size(), item);
	}

	public void insertItem(int row, QListWidgetItem item) {
		item.list = this;
		model.insert(Math.max(0, Math.min(row, model.items.size())), item);
	}

	public QListWidgetItem item(int row) {
		return model.at(row);
	}

	/** Removes the item from the list and returns it; null for a bad row. */
	public QListWidgetItem takeItem(int row) {
		if (model.at(row) == null)
			return null;
		QListWidgetItem it = model.take(row);
		it.list = null;
		return it;
	}

	public int row(QListWidgetItem item) {
		return model.items.indexOf(item);
	}

	public QModelIndex indexFromItem(QListWidgetItem item) {
		int r = row(item);
		return r < 0 ? null : model.index(r, 0, null);
	}

	public QListWidgetItem itemFromIndex(QModelIndex index) {
		return index == null ? null : model.at(index.row());
	}

	/**
	 * Removes rows one at a time, starting from the last, with a separate row-removal notice for
	 * each, and leaves the taken items as detached objects. Qt's clear resets the model once and
	 * deletes the items.
	 */
	public void clear() {
		while (count() > 0)
			takeItem(count() - 1);
		selectionModel().clear();
	}

	/** The selected items in selection order. */
	public List<QListWidgetItem> selectedItems() {
		List<QListWidgetItem> out = new ArrayList<QListWidgetItem>();
		for (QModelIndex i : selectionModel().selectedIndexes()) {
			QListWidgetItem it = model.at(i.row());
			if (it != null)
				out.add(it);
		}
		return out;
	}

	public int currentRow() {
		QModelIndex i = selectionModel().currentIndex();
		return i == null ? -1 : i.row();
	}

	public void setCurrentRow(int row) {
		setCurrentIndex(model.index(row, 0, null));
	}

}
