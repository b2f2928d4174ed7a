/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.List;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.gui.QTextDocument.Cell;

/**
 * A position and an anchor in a document; the text between them is the selection. Edits through
 * any cursor move the other cursors of the document with the text.
 */
public class QTextCursor {

	public enum MoveMode implements QtEnumerator {
		MoveAnchor, KeepAnchor;

		public int value() {
			return ordinal();
		}
	}

	public enum MoveOperation implements QtEnumerator {
		NoMove, Start, Up, StartOfLine, StartOfBlock, StartOfWord, PreviousBlock, PreviousCharacter, PreviousWord, Left,
		WordLeft, End, Down, EndOfLine, EndOfWord, EndOfBlock, NextBlock, NextCharacter, NextWord, Right, WordRight;

		public int value() {
			return ordinal();
		}
	}

	public enum SelectionType implements QtEnumerator {
		WordUnderCursor, LineUnderCursor, BlockUnderCursor, Document;

		public int value() {
			return ordinal();
		}
	}

	private final QTextDocument doc;
	private int position, anchor;
	/** Format for the next insertion, set without a selection; null takes it from the text. */
	private QTextCharFormat pending;

	public QTextCursor() {
		doc = null;
	}

	public QTextCursor(QTextDocument document) {
		doc = document;
		doc.register(this);
	}

	public QTextCursor(QTextCursor other) {
		doc = other.doc;
		position = other.position;
		anchor = other.anchor;
		pending = other.pending == null ? null : new QTextCharFormat(other.pending);
		if (doc != null)
			doc.register(this);
	}

	public QTextDocument document() {
		return doc;
	}

	// ---- kept in step with edits (called by the document)

	void reset(int pos) {
		position = anchor = pos;
		pending = null;
	}

	void shift(int pos, int n) {
		if (position >= pos)
			position += n;
		if (anchor >= pos)
			anchor += n;
	}

	void cut(int a, int b) {
		position = position >= b ? position - (b - a) : Math.min(position, a);
		anchor = anchor >= b ? anchor - (b - a) : Math.min(anchor, a);
	}

	// ---- position and selection

	public int position() {
		return position;
	}

	public int anchor() {
		return anchor;
	}

	private int last() {
		return doc.characterCount() - 1;
	}

	public void setPosition(int pos) {
		setPosition(pos, MoveMode.MoveAnchor);
	}

	public void setPosition(int pos, MoveMode mode) {
		if (doc == null || pos < 0 || pos > last())
			return;
		position = pos;
		if (mode == MoveMode.MoveAnchor)
			anchor = pos;
		pending = null;
	}

	public boolean movePosition(MoveOperation op) {
		return movePosition(op, MoveMode.MoveAnchor, 1);
	}

	public boolean movePosition(MoveOperation op, MoveMode mode) {
		return movePosition(op, mode, 1);
	}

	/** Moves n times; false when a step could not be made. */
	public boolean movePosition(MoveOperation op, MoveMode mode, int n) {
		if (doc == null)
			return false;
		boolean ok = true;
		for (int i = 0; i < n && ok; i++) {
			int p = target(op, position);
			ok = p >= 0 && (p != position || op == MoveOperation.NoMove || op == MoveOperation.Start
					|| op == MoveOperation.End || op == MoveOperation.StartOfBlock || op == MoveOperation.EndOfBlock
					|| op == MoveOperation.StartOfLine || op == MoveOperation.EndOfLine);
			if (p >= 0)
				position = p;
		}
		if (mode == MoveMode.MoveAnchor)
			anchor = position;
		pending = null;
		return ok;
	}

	private boolean wordChar(int p) {
		if (p < 0 || p >= last())
			return false;
		char c = doc.cells.get(p).c;
		return Character.isLetterOrDigit(c) || c == '_';
	}

	/** Where one step of the operation leads, -1 when it cannot be made. */
	private int target(MoveOperation op, int p) {
		int sep = doc.separatorAt(p);
		int start = doc.blockStart(sep);
		switch (op) {
		case NoMove:
			return p;
		case Start:
			return 0;
		case End:
			return last();
		case StartOfBlock:
		case StartOfLine:
			return start;
		case EndOfBlock:
		case EndOfLine:
			return sep;
		case NextBlock:
		case Down:
			return sep + 1 <= last() ? sep + 1 : -1;
		case PreviousBlock:
		case Up:
			return start == 0 ? -1 : doc.blockStart(start - 1);
		case NextCharacter:
		case Right:
			return p < last() ? p + 1 : -1;
		case PreviousCharacter:
		case Left:
			return p > 0 ? p - 1 : -1;
		case NextWord:
		case WordRight: {
			if (p >= last())
				return -1;
			int q = p;
			while (q < last() && wordChar(q))
				q++;
			while (q < last() && !wordChar(q))
				q++;
			return q;
		}
		case PreviousWord:
		case WordLeft: {
			if (p == 0)
				return -1;
			int q = p;
			while (q > 0 && !wordChar(q - 1))
				q--;
			while (q > 0 && wordChar(q - 1))
				q--;
			return q;
		}
		case StartOfWord: {
			int q = p;
			while (q > 0 && wordChar(q - 1))
				q--;
			return q;
		}
		case EndOfWord: {
			int q = p;
			while (q < last() && wordChar(q))
				q++;
			return q;
		}
		default:
			return -1;
		}
	}

	public boolean atEnd() {
		return doc == null || position == last();
	}

	public boolean atBlockStart() {
		return doc != null && position == doc.blockStart(doc.separatorAt(position));
	}

	public boolean hasSelection() {
		return position != anchor;
	}

	public int selectionStart() {
		return Math.min(position, anchor);
	}

	public int selectionEnd() {
		return Math.max(position, anchor);
	}

	/** The selected text; paragraph ends are U+2029. */
	public String selectedText() {
		return doc == null ? "" : doc.text(selectionStart(), selectionEnd());
	}

	public void clearSelection() {
		anchor = position;
	}

	public void select(SelectionType type) {
		if (doc == null)
			return;
		switch (type) {
		case Document:
			anchor = 0;
			position = last();
			break;
		case WordUnderCursor:
			anchor = target(MoveOperation.StartOfWord, position);
			position = target(MoveOperation.EndOfWord, position);
			break;
		default:
			int sep = doc.separatorAt(position);
			anchor = doc.blockStart(sep);
			position = sep;
		}
	}

	public QTextBlock block() {
		return doc == null ? new QTextBlock(null, null) : doc.findBlock(position);
	}

	// ---- formats

	/**
	 * The format of the character before the cursor; at the start of a block, of the character
	 * after it.
	 */
	public QTextCharFormat charFormat() {
		if (pending != null)
			return new QTextCharFormat(pending);
		if (doc == null)
			return new QTextCharFormat();
		return doc.formatAt(atBlockStart() ? position : position - 1);
	}

	/** Sets the format of the selection, or of the text inserted next when nothing is selected. */
	public void setCharFormat(QTextCharFormat format) {
		if (hasSelection())
			doc.setFormat(selectionStart(), selectionEnd(), format, false);
		else
			pending = new QTextCharFormat(format);
	}

	public void mergeCharFormat(QTextCharFormat format) {
		if (hasSelection())
			doc.setFormat(selectionStart(), selectionEnd(), format, true);
		else {
			QTextCharFormat f = charFormat();
			f.merge(format);
			pending = f;
		}
	}

	// ---- editing

	public void removeSelectedText() {
		if (hasSelection())
			doc.remove(selectionStart(), selectionEnd());
	}

	public void deleteChar() {
		if (hasSelection())
			removeSelectedText();
		else if (position < last())
			doc.remove(position, position + 1);
	}

	public void deletePreviousChar() {
		if (hasSelection())
			removeSelectedText();
		else if (position > 0)
			doc.remove(position - 1, position);
	}

	public void insertText(String text) {
		insertText(text, charFormat());
	}

	/** Replaces the selection with the text in the format; a newline starts a new block. */
	public void insertText(String text, QTextCharFormat format) {
		if (doc == null)
			return;
		removeSelectedText();
		doc.insert(position, text, format);
		anchor = position;
	}

	public void insertBlock() {
		insertText("\u2029", charFormat());
	}

	/** Replaces the selection with the HTML's text and formats. */
	public void insertHtml(String html) {
		if (doc == null)
			return;
		removeSelectedText();
		List<Cell> cells = QTextHtml.parse(html, doc);
		cells.remove(cells.size() - 1);
		doc.insertCells(position, cells);
		anchor = position;
	}

	/** Puts the blocks of the selection (or the cursor's block) in a new list. */
	public QTextList createList(QTextListFormat format) {
		if (doc == null)
			return null;
		QTextList list = new QTextList(doc, format);
		int from = doc.separatorAt(selectionStart()), to = doc.separatorAt(selectionEnd());
		for (int i = from; i <= to; i++) {
			Cell c = doc.cells.get(i);
			if (c.isSeparator())
				c.block.list = list;
		}
		doc.changed(from, 0, 0);
		return list;
	}

}
