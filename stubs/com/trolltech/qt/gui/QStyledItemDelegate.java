/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

/** The default delegate: edits an item's text in a QLineEdit. */
public class QStyledItemDelegate extends QAbstractItemDelegate {

	public QStyledItemDelegate() {
	}

	public QStyledItemDelegate(QObject parent) {
		super(parent);
	}

	@Override
	public QWidget createEditor(QWidget parent, QStyleOptionViewItem option, QModelIndex index) {
		return new QLineEdit(parent);
	}

	@Override
	public void setEditorData(QWidget editor, QModelIndex index) {
		if (editor instanceof QLineEdit) {
			Object v = index.model().data(index, Qt.ItemDataRole.EditRole);
			((QLineEdit) editor).setText(v == null ? "" : v.toString());
		}
	}

	@Override
	public void setModelData(QWidget editor, QAbstractItemModel model, QModelIndex index) {
		if (editor instanceof QLineEdit)
			model.setData(index, ((QLineEdit) editor).text(), Qt.ItemDataRole.EditRole);
	}

	@Override
	public void updateEditorGeometry(QWidget editor, QStyleOptionViewItem option, QModelIndex index) {
		editor.setGeometry(option.rect());
	}

	/**
	 * Watches an open editor (the view installs the delegate as its event filter): Return or
	 * Enter and losing the focus commit the data and close the editor, Escape closes it.
	 */
	@Override
	public boolean eventFilter(QObject object, QEvent event) {
		if (!(object instanceof QWidget))
			return false;
		QWidget editor = (QWidget) object;
		if (event.type() == QEvent.Type.KeyPress) {
			int k = ((QKeyEvent) event).key();
			if (k == Qt.Key.Key_Return.value() || k == Qt.Key.Key_Enter.value()) {
				commitData.emit(editor);
				closeEditor.emit(editor, EndEditHint.SubmitModelCache);
				return true;
			}
			if (k == Qt.Key.Key_Escape.value()) {
				closeEditor.emit(editor, EndEditHint.RevertModelCache);
				return true;
			}
		} else if (event.type() == QEvent.Type.FocusOut) {
			commitData.emit(editor);
			closeEditor.emit(editor, EndEditHint.NoHint);
		}
		return false;
	}

	@Override
	public void paint(QPainter painter, QStyleOptionViewItem option, QModelIndex index) {
	}

	/** A size for the item's text: about 7 pixels a character, 20 pixels high. */
	@Override
	public QSize sizeHint(QStyleOptionViewItem option, QModelIndex index) {
		Object v = index == null ? null : index.model().data(index, Qt.ItemDataRole.DisplayRole);
		return new QSize(v == null ? 0 : 7 * v.toString().length() + 8, 20);
	}
}
