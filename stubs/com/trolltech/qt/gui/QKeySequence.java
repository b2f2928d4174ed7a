/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

/** A key combination, given as text ("Ctrl+S"), a key code, or a standard key. */
public class QKeySequence {
	/** Standard shortcuts. */
	public enum StandardKey {
		Copy("Ctrl+C"), Paste("Ctrl+V"), Cut("Ctrl+X"), Save("Ctrl+S"), Print("Ctrl+P"), Open("Ctrl+O"), New("Ctrl+N"), Close("Ctrl+W"), Undo("Ctrl+Z"), Redo("Ctrl+Y"), SelectAll("Ctrl+A"), Delete("Delete");

		private final String text;

		StandardKey(String text) {
			this.text = text;
		}
	}

	private final String text;

	public QKeySequence(String text) {
		this.text = text == null ? "" : text;
	}

	public QKeySequence(int key) {
		this(keyName(key));
	}

	public QKeySequence(StandardKey key) {
		this(key.text);
	}

	private static String keyName(int key) {
		for (Qt.Key k : Qt.Key.values())
			if (k.value() == key)
				return k.name().substring(4);
		return key > 0 && key < 0x10000 ? String.valueOf((char) key) : "";
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QKeySequence && ((QKeySequence) o).text.equalsIgnoreCase(text);
	}

	@Override
	public int hashCode() {
		return text.toLowerCase().hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
