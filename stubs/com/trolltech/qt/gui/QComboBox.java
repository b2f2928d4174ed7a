/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.core.Qt;

/** A drop-down list of items with text, icon and data; changing the current item emits currentIndexChanged. */
public class QComboBox extends QWidget {
	/** How the combo box sizes to its contents. */
	public enum SizeAdjustPolicy {
		AdjustToContentsOnFirstShow, AdjustToContents, AdjustToMinimumContentsLength, AdjustToMinimumContentsLengthWithIcon
	}

	private static final class Item {
		String text;
		QIcon icon;
		final Map<Integer, Object> data = new HashMap<Integer, Object>();
	}

	private final List<Item> items = new ArrayList<Item>();
	private int current = -1;
	private SizeAdjustPolicy sizeAdjustPolicy = SizeAdjustPolicy.AdjustToContentsOnFirstShow;

	public final Signal1<Integer> currentIndexChanged = new Signal1<Integer>(this);
	public final Signal1<Integer> activated = new Signal1<Integer>(this);

	public QComboBox() {
	}

	public QComboBox(QWidget parent) {
		super(parent);
	}

	public int count() {
		return items.size();
	}

	public void addItem(String text) {
		insertItem(items.size(), null, text, null);
	}

	public void addItem(String text, Object userData) {
		insertItem(items.size(), null, text, userData);
	}

	public void addItem(QIcon icon, String text) {
		insertItem(items.size(), icon, text, null);
	}

	public void addItem(QIcon icon, String text, Object userData) {
		insertItem(items.size(), icon, text, userData);
	}

	public void insertItem(int index, String text) {
		insertItem(index, null, text, null);
	}

	public void insertItem(int index, String text, Object userData) {
		insertItem(index, null, text, userData);
	}

	/** Inserts an item; the first item becomes current. */
	public void insertItem(int index, QIcon icon, String text, Object userData) {
		Item it = new Item();
		it.text = text == null ? "" : text;
		it.icon = icon;
		if (userData != null)
			it.data.put(Qt.ItemDataRole.UserRole, userData);
		int i = Math.max(0, Math.min(index, items.size()));
		items.add(i, it);
		if (current < 0)
			setCurrentIndex(0);
		else if (i <= current)
			current++;
	}

	/** Removes an item; the current index moves to stay on an item. */
	public void removeItem(int index) {
		if (index < 0 || index >= items.size())
			return;
		items.remove(index);
		if (index < current)
			current--;
		else if (index == current) {
			int c = Math.min(current, items.size() - 1);
			current = -2;
			setCurrentIndex(c);
		}
	}

	public void clear() {
		items.clear();
		setCurrentIndex(-1);
	}

	public int currentIndex() {
		return current;
	}

	/** Makes the item current; emits currentIndexChanged when it changes. */
	public void setCurrentIndex(int index) {
		int i = index >= 0 && index < items.size() ? index : -1;
		if (i == current)
			return;
		current = i;
		currentIndexChanged.emit(i);
	}

	public String currentText() {
		return current >= 0 ? items.get(current).text : "";
	}

	public String itemText(int index) {
		return index >= 0 && index < items.size() ? items.get(index).text : "";
	}

	public Object itemData(int index) {
		return itemData(index, Qt.ItemDataRole.UserRole);
	}

	public Object itemData(int index, int role) {
		if (index < 0 || index >= items.size())
			return null;
		if (role == Qt.ItemDataRole.DisplayRole || role == Qt.ItemDataRole.EditRole)
			return items.get(index).text;
		return items.get(index).data.get(role);
	}

	public void setSizeAdjustPolicy(SizeAdjustPolicy policy) {
		sizeAdjustPolicy = policy;
	}
}
