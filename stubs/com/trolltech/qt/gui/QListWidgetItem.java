/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.HashMap;
import java.util.Map;

import com.trolltech.qt.core.Qt;

/** One entry of a QListWidget: data per role (display and edit are the same), flags. */
public class QListWidgetItem {
	private final Map<Integer, Object> data = new HashMap<Integer, Object>();
	private Qt.ItemFlags flags = new Qt.ItemFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsUserCheckable,
			Qt.ItemFlag.ItemIsEnabled, Qt.ItemFlag.ItemIsDragEnabled);
	QListWidget list;

	public QListWidgetItem() {
	}

	public QListWidgetItem(String text) {
		setText(text);
	}

	private static int role(int role) {
		return role == Qt.ItemDataRole.EditRole ? Qt.ItemDataRole.DisplayRole : role;
	}

	public Object data(int role) {
		return data.get(role(role));
	}

	public void setData(int role, Object value) {
		data.put(role(role), value);
		if (list != null)
			list.itemChangedInternal(this);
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

	public Qt.ItemFlags flags() {
		return flags;
	}

	public void setFlags(Qt.ItemFlags flags) {
		// Only stores the flags. Unlike setData, this does not go through itemChangedInternal, so
		// no dataChanged or itemChanged follows. In Qt, changing the flags of an item in a list is
		// reported as an item change.
		this.flags = flags;
	}

}
