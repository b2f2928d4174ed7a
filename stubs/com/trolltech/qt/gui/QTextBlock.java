/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.gui.QTextDocument.Cell;

/** A handle on one paragraph of a document; it stays valid while the paragraph exists. */
public class QTextBlock {
	final QTextDocument doc;
	final Cell separator;

	QTextBlock(QTextDocument doc, Cell separator) {
		this.doc = doc;
		this.separator = separator;
	}

	/** Index of the block's separator cell, -1 when the block is gone. */
	int separatorIndex() {
		if (doc == null || separator == null)
			return -1;
		for (int i = 0; i < doc.cells.size(); i++)
			if (doc.cells.get(i) == separator)
				return i;
		return -1;
	}

	public boolean isValid() {
		return separatorIndex() >= 0;
	}

	/** Position of the first character. */
	public int position() {
		int s = separatorIndex();
		return s < 0 ? -1 : doc.blockStart(s);
	}

	/** Number of characters including the separator at the end. */
	public int length() {
		int s = separatorIndex();
		return s < 0 ? 0 : s - doc.blockStart(s) + 1;
	}

	public String text() {
		int s = separatorIndex();
		return s < 0 ? "" : doc.text(doc.blockStart(s), s);
	}

	public QTextBlock next() {
		int s = separatorIndex();
		if (s < 0 || s + 1 >= doc.cells.size())
			return new QTextBlock(doc, null);
		return new QTextBlock(doc, doc.cells.get(doc.separatorAt(s + 1)));
	}

	/** The list the block belongs to, or null. */
	public QTextList textList() {
		return separator == null ? null : separator.block.list;
	}

	/** Iterator over the block's fragments. */
	public QTextBlock_iterator begin() {
		return new QTextBlock_iterator(this, 0);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QTextBlock && ((QTextBlock) o).separator == separator && ((QTextBlock) o).doc == doc;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(separator);
	}
}
