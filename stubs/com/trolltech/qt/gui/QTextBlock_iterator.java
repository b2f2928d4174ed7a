/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.gui.QTextDocument.Cell;

/** Walks the fragments of a block: runs of characters with one format, as they are now. */
public class QTextBlock_iterator {
	private final QTextBlock block;
	private int index;

	QTextBlock_iterator(QTextBlock block, int index) {
		this.block = block;
		this.index = index;
	}

	/** The current fragments of the block. */
	List<QTextFragment> fragments() {
		List<QTextFragment> out = new ArrayList<QTextFragment>();
		int s = block.separatorIndex();
		if (s < 0)
			return out;
		QTextDocument doc = block.doc;
		int start = doc.blockStart(s);
		int i = start;
		while (i < s) {
			Cell first = doc.cells.get(i);
			int j = i + 1;
			while (j < s && doc.cells.get(j).format.equals(first.format))
				j++;
			out.add(new QTextFragment(i, doc.text(i, j), first.format));
			i = j;
		}
		return out;
	}

	public boolean atEnd() {
		return index >= fragments().size();
	}

	public void next() {
		index++;
	}

	/** The current fragment; an invalid one past the end. */
	public QTextFragment fragment() {
		List<QTextFragment> f = fragments();
		return index >= 0 && index < f.size() ? f.get(index) : new QTextFragment(-1, "", new QTextCharFormat());
	}
}
