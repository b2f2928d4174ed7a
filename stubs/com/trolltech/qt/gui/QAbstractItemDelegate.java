/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QSize;

/**
 * Creates the editors of a view's items and moves data between them and the model. Emitting
 * commitData(editor) makes the view write the editor back through setModelData; closeEditor
 * ends the edit.
 */
public abstract class QAbstractItemDelegate extends QObject {

	public enum EndEditHint implements QtEnumerator {
		NoHint, EditNextItem, EditPreviousItem, SubmitModelCache, RevertModelCache;

		public int value() {
			return ordinal();
		}
	}

	public final Signal1<QWidget> commitData = new Signal1<QWidget>(this);
	public final Signal2<QWidget, EndEditHint> closeEditor = new Signal2<QWidget, EndEditHint>(this);
	public final Signal1<QSize> sizeHintChanged = new Signal1<QSize>(this);

	public QAbstractItemDelegate() {
	}

	public QAbstractItemDelegate(QObject parent) {
		super(parent);
	}

	public QWidget createEditor(QWidget parent, QStyleOptionViewItem option, QModelIndex index) {
		return null;
	}

	public void setEditorData(QWidget editor, QModelIndex index) {
	}

	public void setModelData(QWidget editor, QAbstractItemModel model, QModelIndex index) {
	}

	public void updateEditorGeometry(QWidget editor, QStyleOptionViewItem option, QModelIndex index) {
	}

	public abstract void paint(QPainter painter, QStyleOptionViewItem option, QModelIndex index);

	public abstract QSize sizeHint(QStyleOptionViewItem option, QModelIndex index);
}
