/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.HashMap;
import java.util.Map;

import com.trolltech.qt.core.Qt;

/** One cell of a QTableWidget: data per role (display and edit are the same), flags. */
public class QTableWidgetItem {
	private final Map<Integer, Object> data = new HashMap<Integer, Object>();
	private Qt.ItemFlags flags = new Qt.ItemFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEditable,
			Qt.ItemFlag.ItemIsEnabled, Qt.ItemFlag.ItemIsDragEnabled, Qt.ItemFlag.ItemIsDropEnabled,
			Qt.ItemFlag.ItemIsUserCheckable);
	QTableWidget table;

	public QTableWidgetItem() {
	}

	public QTableWidgetItem(String text) {
		setText(text);
	}

	private static int role(int role) {
		return role == Qt.ItemDataRole.EditRole ? Qt.ItemDataRole.DisplayRole : role;
	}

	public Object data(int role) {
		return data.get(role(role));
	}

	/** Stores the value; a table holding the item reports the change. */
	public void setData(int role, Object value) {
		data.put(role(role), value);
		if (table != null)
			table.itemChangedInternal(this);
	}

	public String text() {
		Object o = data(Qt.ItemDataRole.DisplayRole);
		return o == null ? "" : o.toString();
	}

	public void setText(String text) {
		setData(Qt.ItemDataRole.DisplayRole, text);
	}

	public QIcon icon() {
		Object o = data(Qt.ItemDataRole.DecorationRole);
		return o instanceof QIcon ? (QIcon) o : new QIcon();
	}

	public void setIcon(QIcon icon) {
		setData(Qt.ItemDataRole.DecorationRole, icon);
	}

	public String toolTip() {
		Object o = data(Qt.ItemDataRole.ToolTipRole);
		return o == null ? "" : o.toString();
	}

	public void setToolTip(String tip) {
		setData(Qt.ItemDataRole.ToolTipRole, tip);
	}

	public QFont font() {
		Object o = data(Qt.ItemDataRole.FontRole);
		return o instanceof QFont ? new QFont((QFont) o) : new QFont();
	}

	public void setFont(QFont font) {
		setData(Qt.ItemDataRole.FontRole, font);
	}

	public Qt.ItemFlags flags() {
		return flags;
	}

	public void setFlags(Qt.ItemFlags flags) {
		this.flags = flags;
		if (table != null)
			table.itemChangedInternal(this);
	}

	public void setFlags(Qt.ItemFlag... flags) {
		setFlags(new Qt.ItemFlags(flags));
	}

	public QTableWidget tableWidget() {
		return table;
	}

	public int row() {
		return table == null ? -1 : table.row(this);
	}

	public int column() {
		return table == null ? -1 : table.column(this);
	}

	/** Sort order: by text. */
	public boolean operator_less(QTableWidgetItem other) {
		// Orders by the text string even when the display data is a number, so "10" sorts before
		// "9" here. Qt compares the display data as variants, which puts numbers in numeric order.
		return text().compareTo(other.text()) < 0;
	}

}
