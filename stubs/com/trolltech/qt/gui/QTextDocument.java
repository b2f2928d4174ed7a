/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.core.QUrl;

/**
 * A rich text document: a list of blocks (paragraphs) holding fragments, runs of characters with
 * one QTextCharFormat. It is kept as one character cell per position, each block ending in a
 * separator cell, so position p is cell p. setHtml reads the common tags and span styles;
 * toHtml writes each fragment as a span with its styles, blocks separated by line breaks and
 * list blocks as list items. Nothing is laid out; size() is estimated from the text.
 */
public class QTextDocument extends QObject {

	/** Paragraph data kept on a block's separator cell: the list it belongs to. */
	static final class BlockInfo {
		QTextList list;

		BlockInfo copy() {
			BlockInfo b = new BlockInfo();
			b.list = list;
			return b;
		}
	}

	/** One position: a character with its format, or the end of a block. */
	static final class Cell {
		final char c;
		QTextCharFormat format;
		final BlockInfo block;

		Cell(char c, QTextCharFormat format) {
			this.c = c;
			this.format = format;
			this.block = null;
		}

		Cell(BlockInfo block) {
			this.c = '\u2029';
			this.block = block;
		}

		boolean isSeparator() {
			return block != null;
		}
	}

	public enum ResourceType implements QtEnumerator {
		HtmlResource(1), ImageResource(2), StyleSheetResource(3), UserResource(100);

		private final int v;

		ResourceType(int v) {
			this.v = v;
		}

		public int value() {
			return v;
		}
	}

	public final Signal0 contentsChanged = new Signal0(this);
	public final Signal3<Integer, Integer, Integer> contentsChange = new Signal3<Integer, Integer, Integer>(this);
	public final Signal1<Boolean> modificationChanged = new Signal1<Boolean>(this);

	final List<Cell> cells = new ArrayList<Cell>();
	private final List<WeakReference<QTextCursor>> cursors = new ArrayList<WeakReference<QTextCursor>>();
	private QFont defaultFont = new QFont();
	private double textWidth = -1;
	private boolean modified;
	private final Map<List<Object>, Object> resources = new HashMap<List<Object>, Object>();

	public QTextDocument() {
		cells.add(new Cell(new BlockInfo()));
	}

	public QTextDocument(QObject parent) {
		this();
		setParent(parent);
	}

	public QTextDocument(String text) {
		this();
		setPlainText(text);
	}

	// ---- content as a whole

	public void clear() {
		int n = cells.size();
		cells.clear();
		cells.add(new Cell(new BlockInfo()));
		for (QTextCursor c : cursors())
			c.reset(0);
		changed(0, n - 1, 0);
	}

	public boolean isEmpty() {
		return cells.size() == 1;
	}

	/** Number of positions, counting one separator at the end of each block. */
	public int characterCount() {
		return cells.size();
	}

	public String toPlainText() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cells.size() - 1; i++) {
			char c = cells.get(i).c;
			sb.append(c == '\u2029' || c == '\u2028' ? '\n' : c == '\u00a0' ? ' ' : c);
		}
		return sb.toString();
	}

	public void setPlainText(String text) {
		replaceAll(new ArrayList<Cell>());
		insert(0, text == null ? "" : text, new QTextCharFormat());
		setModified(false);
	}

	public void setHtml(String html) {
		replaceAll(QTextHtml.parse(html, this));
		setModified(false);
	}

	public String toHtml() {
		return QTextHtml.write(this);
	}

	private void replaceAll(List<Cell> parsed) {
		int n = cells.size();
		cells.clear();
		cells.addAll(parsed);
		if (cells.isEmpty() || !cells.get(cells.size() - 1).isSeparator())
			cells.add(new Cell(new BlockInfo()));
		for (QTextCursor c : cursors())
			c.reset(0);
		changed(0, n - 1, cells.size() - 1);
	}

	public QFont defaultFont() {
		return defaultFont;
	}

	public void setDefaultFont(QFont font) {
		defaultFont = new QFont(font);
	}

	public double textWidth() {
		return textWidth;
	}

	public void setTextWidth(double width) {
		textWidth = width;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean m) {
		if (m != modified) {
			modified = m;
			modificationChanged.emit(m);
		}
	}

	/** Estimated size of the laid out text: 0.6 em a character, 1.5 em a line (96 dpi). */
	public QSizeF size() {
		double em = defaultFont.pointSizeF() * 96 / 72;
		int lines = 1, longest = 0, len = 0;
		for (int i = 0; i < cells.size() - 1; i++) {
			char c = cells.get(i).c;
			if (c == '\u2029' || c == '\u2028') {
				lines++;
				len = 0;
			} else
				longest = Math.max(longest, ++len);
		}
		double w = longest * 0.6 * em + 8;
		if (textWidth > 0) {
			lines += (int) ((longest * 0.6 * em) / textWidth);
			w = textWidth;
		}
		return new QSizeF(w, lines * 1.5 * em + 8);
	}

	/** Prints the text of the document on the printer, which writes it to its output file. */
	public void print(QPrinter printer) {
		printer.start();
		printer.print(toPlainText());
		printer.finish();
	}

	/** Keeps a resource, such as an image an img tag names, under its type and name. */
	public void addResource(int type, QUrl name, Object resource) {
		resources.put(Arrays.<Object>asList(type, name.toString()), resource);
	}

	public Object resource(int type, QUrl name) {
		return resources.get(Arrays.<Object>asList(type, name.toString()));
	}

	// ---- blocks

	/** Index of the separator cell ending the block that holds the position. */
	int separatorAt(int pos) {
		int p = Math.max(0, Math.min(pos, cells.size() - 1));
		while (!cells.get(p).isSeparator())
			p++;
		return p;
	}

	/** First position of the block ending at the separator cell. */
	int blockStart(int separator) {
		int p = separator;
		while (p > 0 && !cells.get(p - 1).isSeparator())
			p--;
		return p;
	}

	public QTextBlock firstBlock() {
		return new QTextBlock(this, cells.get(separatorAt(0)));
	}

	public QTextBlock findBlock(int pos) {
		if (pos < 0 || pos >= cells.size())
			return new QTextBlock(this, null);
		return new QTextBlock(this, cells.get(separatorAt(pos)));
	}

	// ---- editing, used by QTextCursor

	void register(QTextCursor c) {
		cursors.add(new WeakReference<QTextCursor>(c));
	}

	private List<QTextCursor> cursors() {
		List<QTextCursor> out = new ArrayList<QTextCursor>();
		for (Iterator<WeakReference<QTextCursor>> it = cursors.iterator(); it.hasNext();) {
			QTextCursor c = it.next().get();
			if (c == null)
				it.remove();
			else
				out.add(c);
		}
		return out;
	}

	void changed(int pos, int removed, int added) {
		modified = true;
		contentsChange.emit(pos, removed, added);
		contentsChanged.emit();
	}

	/** Inserts text at pos; a newline or paragraph separator starts a new block. Returns the length. */
	int insert(int pos, String text, QTextCharFormat format) {
		List<Cell> add = new ArrayList<Cell>();
		BlockInfo here = cells.get(separatorAt(pos)).block;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n' || c == '\r' || c == '\u2029') {
				if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n')
					continue;
				add.add(new Cell(here.copy()));
			} else
				add.add(new Cell(c, new QTextCharFormat(format)));
		}
		return insertCells(pos, add);
	}

	/** Inserts prepared cells at pos and moves the cursors behind pos. Returns the count. */
	int insertCells(int pos, List<Cell> add) {
		if (add.isEmpty())
			return 0;
		for (Cell c : add)
			if (c.block != null && c.block.list != null)
				c.block.list.doc = this;
		cells.addAll(pos, add);
		for (QTextCursor c : cursors())
			c.shift(pos, add.size());
		changed(pos, 0, add.size());
		return add.size();
	}

	/** Removes the positions from..to-1; the block left after a merge keeps the first block's data. */
	void remove(int from, int to) {
		int a = Math.max(0, from), b = Math.min(to, cells.size() - 1);
		if (a >= b)
			return;
		BlockInfo first = null;
		for (int i = a; i < b; i++)
			if (cells.get(i).isSeparator()) {
				first = cells.get(i).block;
				break;
			}
		cells.subList(a, b).clear();
		if (first != null) {
			int s = separatorAt(a);
			cells.set(s, new Cell(first));
		}
		for (QTextCursor c : cursors())
			c.cut(a, b);
		changed(a, b - a, 0);
	}

	/** Sets or merges the character format of the characters from..to-1. */
	void setFormat(int from, int to, QTextCharFormat format, boolean merge) {
		for (int i = Math.max(0, from); i < Math.min(to, cells.size()); i++) {
			Cell c = cells.get(i);
			if (c.isSeparator())
				continue;
			QTextCharFormat f = merge ? new QTextCharFormat(c.format) : new QTextCharFormat(format);
			if (merge)
				f.merge(format);
			c.format = f;
		}
		changed(from, to - from, to - from);
	}

	/** The format of the character at pos; the plain format at a block's end. */
	QTextCharFormat formatAt(int pos) {
		Cell c = cells.get(Math.max(0, Math.min(pos, cells.size() - 1)));
		return c.isSeparator() ? new QTextCharFormat() : new QTextCharFormat(c.format);
	}

	/** The cells from..to-1 as text, separators as U+2029. */
	String text(int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++)
			sb.append(cells.get(i).c);
		return sb.toString();
	}
}
