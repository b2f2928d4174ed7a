/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.trolltech.qt.QFlags;
import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;

/**
 * The selected items and the current item of a view. Selections follow the model's row and
 * column insertions and removals; a reset clears them.
 */
public class QItemSelectionModel extends QObject {

	public enum SelectionFlag implements QtEnumerator {
		NoUpdate(0), Clear(1), Select(2), ClearAndSelect(3), Deselect(4), Toggle(8), Current(16), SelectCurrent(18),
		ToggleCurrent(24), Rows(32), Columns(64);

		private final int v;

		SelectionFlag(int v) {
			this.v = v;
		}

		public int value() {
			return v;
		}
	}

	public static class SelectionFlags extends QFlags<SelectionFlag> {
		public SelectionFlags(SelectionFlag... flags) {
			super(flags);
		}

		public SelectionFlags(int value) {
			super(value);
		}
	}

	public final Signal2<QItemSelection, QItemSelection> selectionChanged = new Signal2<QItemSelection, QItemSelection>(this);
	public final Signal2<QModelIndex, QModelIndex> currentChanged = new Signal2<QModelIndex, QModelIndex>(this);
	public final Signal2<QModelIndex, QModelIndex> currentRowChanged = new Signal2<QModelIndex, QModelIndex>(this);
	public final Signal2<QModelIndex, QModelIndex> currentColumnChanged = new Signal2<QModelIndex, QModelIndex>(this);

	private final QAbstractItemModel model;
	private final LinkedHashSet<QModelIndex> selected = new LinkedHashSet<QModelIndex>();
	private QModelIndex current;

	public QItemSelectionModel(QAbstractItemModel model) {
		this.model = model;
		if (model != null) {
			model.rowsRemoved.connect(this, "modelRowsRemoved(QModelIndex,int,int)");
			model.rowsInserted.connect(this, "modelRowsInserted(QModelIndex,int,int)");
			model.columnsRemoved.connect(this, "modelColumnsRemoved(QModelIndex,int,int)");
			model.columnsInserted.connect(this, "modelColumnsInserted(QModelIndex,int,int)");
			model.modelReset.connect(this, "modelReset()");
			// A layout change clears the selection and the current item here, as a model reset
			// does, unlike Qt, which keeps them across layout changes by updating them as
			// persistent indexes.
			model.layoutChanged.connect(this, "modelReset()");
		}
	}

	public QAbstractItemModel model() {
		return model;
	}

	/** The current item, null when there is none. */
	public QModelIndex currentIndex() {
		return current;
	}

	public void setCurrentIndex(QModelIndex index, SelectionFlags flags) {
		QModelIndex old = current;
		current = index;
		if (!Objects.equals(old, index)) {
			currentChanged.emit(index, old);
			if (old == null || index == null || old.row() != index.row())
				currentRowChanged.emit(index, old);
			if (old == null || index == null || old.column() != index.column())
				currentColumnChanged.emit(index, old);
		}
		select(index, flags);
	}

	public void setCurrentIndex(QModelIndex index, SelectionFlag... flags) {
		setCurrentIndex(index, new SelectionFlags(flags));
	}

	public void select(QModelIndex index, SelectionFlag... flags) {
		select(index, new SelectionFlags(flags));
	}

	/** Selects, deselects or toggles the item, or its whole row or column with Rows or Columns. */
	public void select(QModelIndex index, SelectionFlags flags) {
		List<QModelIndex> items = new ArrayList<QModelIndex>();
		if (index != null && model != null) {
			QModelIndex parent = model.parent(index);
			if (flags.isSet(SelectionFlag.Rows)) {
				for (int c = 0; c < model.columnCount(parent); c++)
					add(items, model.index(index.row(), c, parent));
			} else if (flags.isSet(SelectionFlag.Columns)) {
				for (int r = 0; r < model.rowCount(parent); r++)
					add(items, model.index(r, index.column(), parent));
			} else
				items.add(index);
		}
		apply(items, flags);
	}

	public void select(QItemSelection selection, SelectionFlags flags) {
		List<QModelIndex> items = new ArrayList<QModelIndex>();
		for (QModelIndex i : selection.indexes()) {
			SelectionFlags one = new SelectionFlags(flags.value() & ~SelectionFlag.Clear.value());
			if (one.isSet(SelectionFlag.Rows) || one.isSet(SelectionFlag.Columns)) {
				QModelIndex parent = model.parent(i);
				if (one.isSet(SelectionFlag.Rows))
					for (int c = 0; c < model.columnCount(parent); c++)
						add(items, model.index(i.row(), c, parent));
				else
					for (int r = 0; r < model.rowCount(parent); r++)
						add(items, model.index(r, i.column(), parent));
			} else
				items.add(i);
		}
		apply(items, flags);
	}

	private static void add(List<QModelIndex> items, QModelIndex i) {
		if (i != null)
			items.add(i);
	}

	private void apply(List<QModelIndex> items, SelectionFlags flags) {
		LinkedHashSet<QModelIndex> old = new LinkedHashSet<QModelIndex>(selected);
		if (flags.isSet(SelectionFlag.Clear))
			selected.clear();
		for (QModelIndex i : items) {
			if (flags.isSet(SelectionFlag.Toggle)) {
				if (!selected.remove(i))
					selected.add(i);
			} else if (flags.isSet(SelectionFlag.Deselect))
				selected.remove(i);
			else if (flags.isSet(SelectionFlag.Select))
				selected.add(i);
		}
		emitChange(old);
	}

	private void emitChange(LinkedHashSet<QModelIndex> old) {
		List<QModelIndex> added = new ArrayList<QModelIndex>();
		List<QModelIndex> removed = new ArrayList<QModelIndex>();
		for (QModelIndex i : selected)
			if (!old.contains(i))
				added.add(i);
		for (QModelIndex i : old)
			if (!selected.contains(i))
				removed.add(i);
		if (!added.isEmpty() || !removed.isEmpty())
			selectionChanged.emit(new QItemSelection(added), new QItemSelection(removed));
	}

	public void clearSelection() {
		LinkedHashSet<QModelIndex> old = new LinkedHashSet<QModelIndex>(selected);
		selected.clear();
		emitChange(old);
	}

	/** Clears the selection and the current item. */
	public void clear() {
		clearSelection();
		clearCurrentIndex();
	}

	public void clearCurrentIndex() {
		QModelIndex old = current;
		current = null;
		if (old != null)
			currentChanged.emit(null, old);
	}

	public void reset() {
		selected.clear();
		current = null;
	}

	public boolean hasSelection() {
		return !selected.isEmpty();
	}

	public boolean isSelected(QModelIndex index) {
		return selected.contains(index);
	}

	/** The selected items in the order they were selected. */
	public List<QModelIndex> selectedIndexes() {
		return new ArrayList<QModelIndex>(selected);
	}

	/** Column 0 of each row whose every column is selected. */
	public List<QModelIndex> selectedRows() {
		return selectedRows(0);
	}

	public List<QModelIndex> selectedRows(int column) {
		Map<List<Object>, Integer> count = new LinkedHashMap<List<Object>, Integer>();
		for (QModelIndex i : selected) {
			List<Object> key = new ArrayList<Object>();
			key.add(model.parent(i));
			key.add(i.row());
			count.merge(key, 1, Integer::sum);
		}
		List<QModelIndex> out = new ArrayList<QModelIndex>();
		for (Map.Entry<List<Object>, Integer> e : count.entrySet()) {
			QModelIndex parent = (QModelIndex) e.getKey().get(0);
			if (e.getValue() >= model.columnCount(parent))
				add(out, model.index((Integer) e.getKey().get(1), column, parent));
		}
		return out;
	}

	/** Row 0 of each column whose every row is selected. */
	public List<QModelIndex> selectedColumns() {
		return selectedColumns(0);
	}

	public List<QModelIndex> selectedColumns(int row) {
		Map<List<Object>, Integer> count = new LinkedHashMap<List<Object>, Integer>();
		for (QModelIndex i : selected) {
			List<Object> key = new ArrayList<Object>();
			key.add(model.parent(i));
			key.add(i.column());
			count.merge(key, 1, Integer::sum);
		}
		List<QModelIndex> out = new ArrayList<QModelIndex>();
		for (Map.Entry<List<Object>, Integer> e : count.entrySet()) {
			QModelIndex parent = (QModelIndex) e.getKey().get(0);
			if (e.getValue() >= model.rowCount(parent))
				add(out, model.index(row, (Integer) e.getKey().get(1), parent));
		}
		return out;
	}

	/** Moves or drops the kept indexes after rows or columns under parent changed. */
	private void shift(QModelIndex parent, int first, int last, boolean rows, boolean removed) {
		int n = last - first + 1;
		LinkedHashSet<QModelIndex> old = new LinkedHashSet<QModelIndex>(selected);
		selected.clear();
		for (QModelIndex i : old) {
			QModelIndex m = moved(i, parent, first, last, n, rows, removed);
			if (m != null)
				selected.add(m);
		}
		if (current != null)
			current = moved(current, parent, first, last, n, rows, removed);
		emitChange(old);
	}

	private QModelIndex moved(QModelIndex i, QModelIndex parent, int first, int last, int n, boolean rows,
			boolean removed) {
		try {
			QModelIndex p = model.parent(i);
			if (!Objects.equals(p, parent))
				return i;
			int pos = rows ? i.row() : i.column();
			if (removed && pos >= first && pos <= last)
				return null;
			if (pos < first)
				return i;
			int np = removed ? pos - n : pos + n;
			return rows ? model.index(np, i.column(), parent) : model.index(i.row(), np, parent);
		} catch (RuntimeException e) {
			return null;
		}
	}

	@SuppressWarnings("unused")
	private void modelRowsRemoved(QModelIndex parent, int first, int last) {
		shift(parent, first, last, true, true);
	}

	@SuppressWarnings("unused")
	private void modelRowsInserted(QModelIndex parent, int first, int last) {
		shift(parent, first, last, true, false);
	}

	@SuppressWarnings("unused")
	private void modelColumnsRemoved(QModelIndex parent, int first, int last) {
		shift(parent, first, last, false, true);
	}

	@SuppressWarnings("unused")
	private void modelColumnsInserted(QModelIndex parent, int first, int last) {
		shift(parent, first, last, false, false);
	}

	@SuppressWarnings("unused")
	private void modelReset() {
		reset();
	}
}
