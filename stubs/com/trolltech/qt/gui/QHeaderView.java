/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;

/**
 * The row or column header of a view: one section per model row or column, with sizes and hidden
 * sections. Sections are never moved, so visual and logical indexes agree.
 */
public class QHeaderView extends QAbstractItemView {

	public enum ResizeMode implements QtEnumerator {
		Interactive, Stretch, Custom, Fixed, ResizeToContents;

		public int value() {
			return ordinal();
		}
	}

	public final Signal1<Integer> sectionClicked = new Signal1<Integer>(this);
	public final Signal1<Integer> sectionDoubleClicked = new Signal1<Integer>(this);
	public final Signal3<Integer, Integer, Integer> sectionResized = new Signal3<Integer, Integer, Integer>(this);

	private final Qt.Orientation orientation;
	private final Map<Integer, Integer> sizes = new HashMap<Integer, Integer>();
	private final Set<Integer> hidden = new HashSet<Integer>();
	private boolean stretchLastSection;
	private int defaultSectionSize;

	public QHeaderView(Qt.Orientation orientation) {
		this(orientation, null);
	}

	public QHeaderView(Qt.Orientation orientation, QWidget parent) {
		super(parent);
		this.orientation = orientation;
		defaultSectionSize = orientation == Qt.Orientation.Horizontal ? 100 : 30;
	}

	public Qt.Orientation orientation() {
		return orientation;
	}

	/** Number of sections: the model's columns or rows. */
	public int count() {
		QAbstractItemModel m = model();
		if (m == null)
			return 0;
		return orientation == Qt.Orientation.Horizontal ? m.columnCount(null) : m.rowCount(null);
	}

	public int sectionSize(int logicalIndex) {
		if (hidden.contains(logicalIndex))
			return 0;
		Integer s = sizes.get(logicalIndex);
		return s == null ? defaultSectionSize : s;
	}

	public void resizeSection(int logicalIndex, int size) {
		int old = sectionSize(logicalIndex);
		sizes.put(logicalIndex, size);
		if (old != size)
			sectionResized.emit(logicalIndex, old, size);
	}

	/** Start of the section along the header. */
	public int sectionPosition(int logicalIndex) {
		int pos = 0;
		for (int i = 0; i < logicalIndex; i++)
			pos += sectionSize(i);
		return pos;
	}

	/** Total size of the sections. */
	public int length() {
		return sectionPosition(count());
	}

	/** The section at a position along the header, -1 when none. */
	public int visualIndexAt(int position) {
		if (position < 0)
			return -1;
		int pos = 0;
		for (int i = 0; i < count(); i++) {
			pos += sectionSize(i);
			if (position < pos)
				return i;
		}
		return -1;
	}

	public void hideSection(int logicalIndex) {
		hidden.add(logicalIndex);
	}

	public void showSection(int logicalIndex) {
		hidden.remove(logicalIndex);
	}

	public boolean isSectionHidden(int logicalIndex) {
		return hidden.contains(logicalIndex);
	}

	/** With ResizeToContents the sections are sized to their contents now. */
	public void setResizeMode(ResizeMode mode) {
		resizeSections(mode);
	}

	/** With ResizeToContents each section takes the size its header and items need. */
	public void resizeSections(ResizeMode mode) {
		if (mode != ResizeMode.ResizeToContents)
			return;
		for (int i = 0; i < count(); i++)
			resizeSection(i, sizeHintForSection(i));
	}

	/** Size that shows the header text and every item of the section: 7 pixels a character. */
	int sizeHintForSection(int section) {
		QAbstractItemModel m = model();
		if (m == null)
			return defaultSectionSize;
		if (orientation == Qt.Orientation.Vertical)
			return 30;
		int chars = length(m.headerData(section, orientation, Qt.ItemDataRole.DisplayRole));
		for (int r = 0; r < m.rowCount(null); r++)
			chars = Math.max(chars, length(m.data(r, section, Qt.ItemDataRole.DisplayRole)));
		return 7 * chars + 10;
	}

	private static int length(Object o) {
		return o == null ? 0 : o.toString().length();
	}

	public boolean stretchLastSection() {
		return stretchLastSection;
	}

	public void setStretchLastSection(boolean stretch) {
		stretchLastSection = stretch;
	}

	/** Draws one section: nothing is drawn here. */
	protected void paintSection(QPainter painter, QRect rect, int logicalIndex) {
	}
}
