/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.HashMap;
import java.util.Map;

import com.trolltech.qt.QFlags;
import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;

/**
 * Base of item views: keeps the model, a selection model made for each model, the delegate and
 * the open editors. edit(index) opens an editor through the delegate, which also filters the
 * editor's events; the delegate's commitData(editor) writes it back to the model and
 * closeEditor(editor) closes it.
 */
public class QAbstractItemView extends QAbstractScrollArea {

	public enum SelectionBehavior implements QtEnumerator {
		SelectItems, SelectRows, SelectColumns;

		public int value() {
			return ordinal();
		}
	}

	public enum SelectionMode implements QtEnumerator {
		NoSelection, SingleSelection, MultiSelection, ExtendedSelection, ContiguousSelection;

		public int value() {
			return ordinal();
		}
	}

	public enum EditTrigger implements QtEnumerator {
		NoEditTriggers(0), CurrentChanged(1), DoubleClicked(2), SelectedClicked(4), EditKeyPressed(8), AnyKeyPressed(16),
		AllEditTriggers(31);

		private final int v;

		EditTrigger(int v) {
			this.v = v;
		}

		public int value() {
			return v;
		}
	}

	public static class EditTriggers extends QFlags<EditTrigger> {
		public EditTriggers(EditTrigger... flags) {
			super(flags);
		}

		public EditTriggers(int value) {
			super(value);
		}
	}

	public enum DragDropMode implements QtEnumerator {
		NoDragDrop, DragOnly, DropOnly, DragDrop, InternalMove;

		public int value() {
			return ordinal();
		}
	}

	public final Signal1<QModelIndex> clicked = new Signal1<QModelIndex>(this);
	public final Signal1<QModelIndex> doubleClicked = new Signal1<QModelIndex>(this);
	public final Signal1<QModelIndex> activated = new Signal1<QModelIndex>(this);
	public final Signal1<QModelIndex> pressed = new Signal1<QModelIndex>(this);
	public final Signal1<QModelIndex> entered = new Signal1<QModelIndex>(this);

	private QAbstractItemModel model;
	private QItemSelectionModel selectionModel;
	private QAbstractItemDelegate delegate;
	private SelectionBehavior selectionBehavior = SelectionBehavior.SelectItems;
	private SelectionMode selectionMode = SelectionMode.ExtendedSelection;
	private EditTriggers editTriggers = new EditTriggers(EditTrigger.DoubleClicked, EditTrigger.EditKeyPressed);
	private DragDropMode dragDropMode = DragDropMode.NoDragDrop;
	private boolean alternatingRowColors;
	private final Map<QWidget, QModelIndex> editors = new HashMap<QWidget, QModelIndex>();

	public QAbstractItemView() {
		this(null);
	}

	public QAbstractItemView(QWidget parent) {
		super(parent);
		setItemDelegate(new QStyledItemDelegate(this));
	}

	public QAbstractItemModel model() {
		return model;
	}

	/** Sets the model and gives the view a new selection model for it. */
	public void setModel(QAbstractItemModel model) {
		this.model = model;
		editors.clear();
		setSelectionModel(new QItemSelectionModel(model));
	}

	public QItemSelectionModel selectionModel() {
		return selectionModel;
	}

	public void setSelectionModel(QItemSelectionModel selectionModel) {
		this.selectionModel = selectionModel;
	}

	public QAbstractItemDelegate itemDelegate() {
		return delegate;
	}

	public void setItemDelegate(QAbstractItemDelegate delegate) {
		if (this.delegate != null) {
			this.delegate.commitData.disconnect(this);
			this.delegate.closeEditor.disconnect(this);
		}
		this.delegate = delegate;
		if (delegate != null) {
			delegate.commitData.connect(this, "commitData(QWidget)");
			delegate.closeEditor.connect(this, "closeEditor(QWidget,EndEditHint)");
		}
	}

	public SelectionBehavior selectionBehavior() {
		return selectionBehavior;
	}

	public void setSelectionBehavior(SelectionBehavior behavior) {
		selectionBehavior = behavior;
	}

	public SelectionMode selectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(SelectionMode mode) {
		selectionMode = mode;
	}

	public EditTriggers editTriggers() {
		return editTriggers;
	}

	public void setEditTriggers(EditTriggers triggers) {
		editTriggers = triggers;
	}

	public DragDropMode dragDropMode() {
		return dragDropMode;
	}

	public void setDragDropMode(DragDropMode mode) {
		dragDropMode = mode;
	}

	public boolean alternatingRowColors() {
		return alternatingRowColors;
	}

	public void setAlternatingRowColors(boolean enable) {
		alternatingRowColors = enable;
	}

	/** The current item; an invalid index (row -1) when there is none. */
	public QModelIndex currentIndex() {
		QModelIndex i = selectionModel == null ? null : selectionModel.currentIndex();
		return i == null ? new QModelIndex() : i;
	}

	/** Makes the item current and selects it (its row or column by the selection behaviour). */
	public void setCurrentIndex(QModelIndex index) {
		if (selectionModel == null)
			return;
		QItemSelectionModel.SelectionFlags f = new QItemSelectionModel.SelectionFlags(
				selectionMode == SelectionMode.NoSelection ? QItemSelectionModel.SelectionFlag.NoUpdate
						: QItemSelectionModel.SelectionFlag.ClearAndSelect);
		if (selectionBehavior == SelectionBehavior.SelectRows)
			f.set(QItemSelectionModel.SelectionFlag.Rows);
		else if (selectionBehavior == SelectionBehavior.SelectColumns)
			f.set(QItemSelectionModel.SelectionFlag.Columns);
		selectionModel.setCurrentIndex(index, f);
	}

	public void clearSelection() {
		if (selectionModel != null)
			selectionModel.clearSelection();
	}

	/** Opens an editor on the item. */
	public void edit(QModelIndex index) {
		edit(index, EditTrigger.AllEditTriggers, null);
	}

	/**
	 * Opens an editor on an editable item through the delegate and fills it from the model;
	 * false when the item cannot be edited.
	 */
	protected boolean edit(QModelIndex index, EditTrigger trigger, QEvent event) {
		if (index == null || model == null || delegate == null)
			return false;
		if (trigger != EditTrigger.AllEditTriggers && !editTriggers.isSet(trigger))
			return false;
		if (!model.flags(index).isSet(com.trolltech.qt.core.Qt.ItemFlag.ItemIsEditable))
			return false;
		QStyleOptionViewItem option = new QStyleOptionViewItem();
		QWidget editor = delegate.createEditor(viewport(), option, index);
		if (editor == null)
			return false;
		editors.put(editor, index);
		editor.installEventFilter(delegate);
		delegate.setEditorData(editor, index);
		delegate.updateEditorGeometry(editor, option, index);
		return true;
	}

	/** The open editor of an item, or null. */
	public QWidget indexWidget(QModelIndex index) {
		for (Map.Entry<QWidget, QModelIndex> e : editors.entrySet())
			if (e.getValue().equals(index))
				return e.getKey();
		return null;
	}

	protected void commitData(QWidget editor) {
		QModelIndex index = editors.get(editor);
		if (index != null && delegate != null)
			delegate.setModelData(editor, model, index);
	}

	protected void closeEditor(QWidget editor, QAbstractItemDelegate.EndEditHint hint) {
		if (editors.remove(editor) != null) {
			editor.removeEventFilter(delegate);
			editor.setParent((QWidget) null);
		}
	}

	public void update(QModelIndex index) {
	}

	public void reset() {
		if (selectionModel != null)
			selectionModel.reset();
	}

}
