/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.trolltech.qt.core.QMimeData;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;

/**
 * A rich text editor over a QTextDocument with its own cursor. Key presses edit the text at the
 * cursor (text, Backspace, Delete, Return); textChanged follows the document's changes.
 */
public class QTextEdit extends QAbstractScrollArea {

	public final Signal0 textChanged = new Signal0(this);
	public final Signal0 cursorPositionChanged = new Signal0(this);
	public final Signal0 selectionChanged = new Signal0(this);
	public final Signal1<QTextCharFormat> currentCharFormatChanged = new Signal1<QTextCharFormat>(this);

	private QTextDocument document;
	private QTextCursor cursor;
	private boolean readOnly;

	public QTextEdit() {
		this((QWidget) null);
	}

	public QTextEdit(QWidget parent) {
		super(parent);
		setDocument(new QTextDocument(this));
	}

	public QTextEdit(String text) {
		this((QWidget) null);
		setText(text);
	}

	public QTextEdit(String text, QWidget parent) {
		this(parent);
		setText(text);
	}

	public QTextDocument document() {
		return document;
	}

	public void setDocument(QTextDocument document) {
		if (this.document != null)
			this.document.contentsChanged.disconnect(textChanged);
		this.document = document;
		cursor = new QTextCursor(document);
		document.contentsChanged.connect(textChanged);
		cursorPositionChanged.emit();
	}

	/** A copy of the editor's cursor; setTextCursor makes a changed copy the editor's own. */
	public QTextCursor textCursor() {
		return new QTextCursor(cursor);
	}

	public void setTextCursor(QTextCursor c) {
		boolean moved = c.position() != cursor.position();
		cursor = new QTextCursor(c);
		if (moved)
			cursorPositionChanged.emit();
	}

	/** An estimated rectangle of the cursor: 0.6 em a character, 1.5 em a line. */
	public QRect cursorRect() {
		double em = document.defaultFont().pointSizeF() * 96 / 72;
		int line = 0, col = 0;
		for (int i = 0; i < cursor.position(); i++) {
			char c = document.cells.get(i).c;
			if (c == '\u2029' || c == '\u2028') {
				line++;
				col = 0;
			} else
				col++;
		}
		int lh = (int) Math.round(1.5 * em);
		return new QRect(4 + (int) Math.round(col * 0.6 * em), 4 + line * lh, 1, lh);
	}

	/** The editor's font is its document's default font. */
	public QFont font() {
		return document.defaultFont();
	}

	public void setFont(QFont font) {
		document.setDefaultFont(font);
	}

	// ---- content

	public String toPlainText() {
		return document.toPlainText();
	}

	public void setPlainText(String text) {
		document.setPlainText(text);
		cursorPositionChanged.emit();
	}

	public String toHtml() {
		return document.toHtml();
	}

	public void setHtml(String html) {
		document.setHtml(html);
		cursorPositionChanged.emit();
	}

	private static final List<String> RICH_TAGS = Arrays.asList("html", "qt", "p", "b", "i", "u", "span", "br", "div",
			"ul", "ol", "li", "a", "h1", "h2", "h3", "h4", "h5", "h6", "table", "font", "body", "head", "!doctype",
			"em", "strong", "sub", "sup", "pre", "img", "center");

	/** Sets HTML when the text starts with a known tag, else plain text. */
	public void setText(String text) {
		String t = text == null ? "" : text.trim();
		boolean rich = false;
		if (t.startsWith("<")) {
			int e = 1;
			while (e < t.length() && (Character.isLetterOrDigit(t.charAt(e)) || t.charAt(e) == '!'))
				e++;
			rich = RICH_TAGS.contains(t.substring(1, e).toLowerCase(Locale.ROOT));
		}
		if (rich)
			setHtml(text);
		else
			setPlainText(text == null ? "" : text);
	}

	/** Adds the text as a new paragraph at the end. */
	public void append(String text) {
		QTextCursor c = new QTextCursor(document);
		c.movePosition(QTextCursor.MoveOperation.End);
		if (!document.isEmpty())
			c.insertBlock();
		c.insertText(text);
	}

	public void clear() {
		document.clear();
		cursorPositionChanged.emit();
	}

	public void insertPlainText(String text) {
		cursor.insertText(text);
		cursorPositionChanged.emit();
	}

	public void insertHtml(String html) {
		cursor.insertHtml(html);
		cursorPositionChanged.emit();
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	// ---- formats of the selection or of the text typed next

	public QTextCharFormat currentCharFormat() {
		return cursor.charFormat();
	}

	public void setCurrentCharFormat(QTextCharFormat format) {
		cursor.setCharFormat(format);
		currentCharFormatChanged.emit(cursor.charFormat());
	}

	public void mergeCurrentCharFormat(QTextCharFormat modifier) {
		cursor.mergeCharFormat(modifier);
		currentCharFormatChanged.emit(cursor.charFormat());
	}

	public double fontPointSize() {
		return currentCharFormat().fontPointSize();
	}

	public void setFontPointSize(double size) {
		QTextCharFormat f = new QTextCharFormat();
		f.setFontPointSize(size);
		mergeCurrentCharFormat(f);
	}

	public int fontWeight() {
		return currentCharFormat().fontWeight();
	}

	public void setFontWeight(int weight) {
		QTextCharFormat f = new QTextCharFormat();
		f.setFontWeight(weight);
		mergeCurrentCharFormat(f);
	}

	public boolean fontItalic() {
		return currentCharFormat().fontItalic();
	}

	public void setFontItalic(boolean italic) {
		QTextCharFormat f = new QTextCharFormat();
		f.setFontItalic(italic);
		mergeCurrentCharFormat(f);
	}

	public boolean fontUnderline() {
		return currentCharFormat().fontUnderline();
	}

	public void setFontUnderline(boolean underline) {
		QTextCharFormat f = new QTextCharFormat();
		f.setFontUnderline(underline);
		mergeCurrentCharFormat(f);
	}

	// ---- clipboard

	public void copy() {
		if (cursor.hasSelection())
			QApplication.clipboard().setText(cursor.selectedText().replace('\u2029', '\n'));
	}

	public void cut() {
		if (readOnly || !cursor.hasSelection())
			return;
		copy();
		cursor.removeSelectedText();
		cursorPositionChanged.emit();
	}

	/** Inserts the clipboard's data through insertFromMimeData. */
	public void paste() {
		QMimeData data = QApplication.clipboard().mimeData();
		if (!readOnly && data != null && canInsertFromMimeData(data))
			insertFromMimeData(data);
	}

	protected boolean canInsertFromMimeData(QMimeData source) {
		return source.hasText() || source.hasHtml();
	}

	protected void insertFromMimeData(QMimeData source) {
		if (source.hasHtml())
			insertHtml(source.html());
		else if (source.hasText())
			insertPlainText(source.text());
	}

	/** Edits at the cursor: Backspace, Delete, Return or Enter, or the typed text. */
	@Override
	protected void keyPressEvent(QKeyEvent e) {
		if (readOnly)
			return;
		int k = e.key();
		if (k == Qt.Key.Key_Backspace.value())
			cursor.deletePreviousChar();
		else if (k == Qt.Key.Key_Delete.value())
			cursor.deleteChar();
		else if (k == Qt.Key.Key_Return.value() || k == Qt.Key.Key_Enter.value())
			cursor.insertBlock();
		else if (e.text() != null && !e.text().isEmpty() && e.text().charAt(0) >= ' ')
			cursor.insertText(e.text());
		else
			return;
		cursorPositionChanged.emit();
	}
}
