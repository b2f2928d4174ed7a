/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;

/** Holds widgets and nested layouts in order; widgets added become children of the layout's widget. */
public class QLayout extends QObject implements QLayoutItemInterface {
	private final List<QLayoutItemInterface> items = new ArrayList<QLayoutItemInterface>();
	private final Map<QLayoutItemInterface, Integer> stretches = new HashMap<QLayoutItemInterface, Integer>();
	private int spacing = 6;
	private int margin = 9;

	public QLayout() {
	}

	public QLayout(QWidget parent) {
		if (parent != null)
			parent.setLayout(this);
	}

	/** The widget this layout (or the layout holding it) is set on. */
	public QWidget parentWidget() {
		QObject p = parent();
		if (p instanceof QWidget)
			return (QWidget) p;
		if (p instanceof QLayout)
			return ((QLayout) p).parentWidget();
		return null;
	}

	/** A layout as an item: no widget, itself as layout. */
	public QWidget widget() {
		return null;
	}

	public QLayout layout() {
		return this;
	}

	void adoptWidgets(QWidget owner) {
		for (QLayoutItemInterface it : items) {
			if (it.widget() != null && it.widget().parent() != owner)
				it.widget().setParent(owner);
			if (it.layout() != null)
				it.layout().adoptWidgets(owner);
		}
	}

	/** Adds an item at the index (or at the end if negative) and reparents its widgets. */
	void insertItemAt(int index, QLayoutItemInterface item, int stretch) {
		if (index < 0 || index > items.size())
			items.add(item);
		else
			items.add(index, item);
		stretches.put(item, stretch);
		if (item.layout() != null)
			item.layout().setParent(this);
		QWidget owner = parentWidget();
		if (owner != null) {
			if (item.widget() != null)
				item.widget().setParent(owner);
			if (item.layout() != null)
				item.layout().adoptWidgets(owner);
		}
	}

	public void addWidget(QWidget w) {
		insertItemAt(-1, new QLayoutItem(w), 0);
	}

	/** Takes the widget out of the layout (the widget keeps its parent). */
	public void removeWidget(QWidget w) {
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).widget() == w) {
				stretches.remove(items.remove(i));
				return;
			}
		for (QLayoutItemInterface it : items)
			if (it.layout() != null)
				it.layout().removeWidget(w);
	}

	public void removeItem(QLayoutItemInterface item) {
		items.remove(item);
		stretches.remove(item);
		if (item instanceof QLayout && ((QLayout) item).parent() == this)
			((QLayout) item).setParent(null);
	}

	public int count() {
		return items.size();
	}

	public QLayoutItemInterface itemAt(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	List<QLayoutItemInterface> items() {
		return items;
	}

	void setStretchOf(QLayoutItemInterface item, int stretch) {
		stretches.put(item, stretch);
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public void setContentsMargins(int left, int top, int right, int bottom) {
		margin = left;
	}
}
