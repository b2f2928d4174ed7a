/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.gui.QTextDocument.Cell;

/** A list in a document: the blocks that belong to it, in document order. */
public class QTextList {
	QTextDocument doc;
	private QTextListFormat format;

	QTextList(QTextDocument doc, QTextListFormat format) {
		this.doc = doc;
		this.format = new QTextListFormat(format);
	}

	public QTextListFormat format() {
		return new QTextListFormat(format);
	}

	public void setFormat(QTextListFormat format) {
		this.format = new QTextListFormat(format);
	}

	public QTextDocument document() {
		return doc;
	}

	private List<QTextBlock> blocks() {
		List<QTextBlock> out = new ArrayList<QTextBlock>();
		for (Cell c : doc.cells)
			if (c.isSeparator() && c.block.list == this)
				out.add(new QTextBlock(doc, c));
		return out;
	}

	public int count() {
		return blocks().size();
	}

	public QTextBlock item(int i) {
		List<QTextBlock> b = blocks();
		return i >= 0 && i < b.size() ? b.get(i) : new QTextBlock(doc, null);
	}

	public int itemNumber(QTextBlock block) {
		return blocks().indexOf(block);
	}

	/** Text of the item's marker: "1." for numbered lists, a bullet otherwise. */
	public String itemText(QTextBlock block) {
		int n = itemNumber(block);
		if (n < 0)
			return "";
		return format.style().ordered() ? (n + 1) + "." : "\u2022";
	}

	public void add(QTextBlock block) {
		if (block.separator != null)
			block.separator.block.list = this;
	}

	public void remove(QTextBlock block) {
		if (block.separator != null && block.separator.block.list == this)
			block.separator.block.list = null;
	}
}
