/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

/**
 * A one-line text field. setText and insert emit textChanged; typing (through
 * key press events) also emits textEdited when the validator lets it in.
 */
public class QLineEdit extends QWidget {
	/** How the text is shown. */
	public enum EchoMode {
		Normal, NoEcho, Password, PasswordEchoOnEdit
	}

	private String text = "";
	private boolean readOnly;
	private QValidator validator;
	private EchoMode echoMode = EchoMode.Normal;
	private Qt.Alignment alignment = new Qt.Alignment(Qt.AlignmentFlag.AlignLeft);
	private int cursor;

	public final Signal1<String> textChanged = new Signal1<String>(this);
	public final Signal1<String> textEdited = new Signal1<String>(this);
	public final Signal0 returnPressed = new Signal0(this);

	public QLineEdit() {
	}

	public QLineEdit(QWidget parent) {
		super(parent);
	}

	public QLineEdit(String text) {
		setText(text);
	}

	public QLineEdit(String text, QWidget parent) {
		super(parent);
		setText(text);
	}

	public String text() {
		return text;
	}

	/** Sets the text; emits textChanged when it differs. */
	public void setText(String text) {
		String t = text == null ? "" : text;
		cursor = t.length();
		if (t.equals(this.text))
			return;
		this.text = t;
		textChanged.emit(t);
	}

	/** Puts the text at the cursor. */
	public void insert(String s) {
		String t = text.substring(0, cursor) + s + text.substring(cursor);
		int c = cursor + s.length();
		setText(t);
		cursor = Math.min(c, this.text.length());
	}

	/** Types text at the end as a user would: refused if read-only or the validator finds it invalid. */
	private boolean type(String s) {
		if (readOnly || !isEnabled())
			return false;
		String t = text + s;
		if (validator != null && validator.validate(new QValidator.QValidationData(t, t.length())) == QValidator.State.Invalid)
			return false;
		setText(t);
		textEdited.emit(t);
		return true;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setValidator(QValidator validator) {
		this.validator = validator;
	}

	public void setEchoMode(EchoMode mode) {
		echoMode = mode;
	}

	public void setAlignment(Qt.AlignmentFlag... alignment) {
		this.alignment = new Qt.Alignment(alignment);
	}

	public void setAlignment(Qt.Alignment alignment) {
		this.alignment = alignment;
	}

	/** Return or Enter emits returnPressed; a key with text is typed. */
	@Override
	protected void keyPressEvent(QKeyEvent e) {
		if (e.key() == Qt.Key.Key_Return.value() || e.key() == Qt.Key.Key_Enter.value()) {
			returnPressed.emit();
		} else if (!e.text().isEmpty())
			type(e.text());
		else
			e.ignore();
	}
}
