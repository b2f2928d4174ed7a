/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QObject;

/** A button with text, icon and check state; click() emits its signals. */
public class QAbstractButton extends QWidget {
	private String text = "";
	private QIcon icon;
	private boolean checkable, checked, autoExclusive;
	private QKeySequence shortcut = new QKeySequence("");
	QButtonGroup group;

	public final Signal1<Boolean> clicked = new Signal1<Boolean>(this);

	public QAbstractButton() {
	}

	public QAbstractButton(QWidget parent) {
		super(parent);
	}

	public String text() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public void setIcon(QIcon icon) {
		this.icon = icon;
	}

	public void setShortcut(QKeySequence shortcut) {
		this.shortcut = shortcut;
	}

	public void setShortcut(String shortcut) {
		setShortcut(new QKeySequence(shortcut));
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public void setAutoExclusive(boolean autoExclusive) {
		this.autoExclusive = autoExclusive;
	}

	public boolean isChecked() {
		return checked;
	}

	/** Sets the check state of a checkable button; unchecks the others of its exclusive group. */
	public void setChecked(boolean checked) {
		if (!checkable || this.checked == checked)
			return;
		if (!checked && isExclusive())
			return;
		this.checked = checked;
		if (checked && isExclusive())
			for (QAbstractButton b : exclusiveSiblings())
				if (b != this && b.checked) {
					b.checked = false;
					b.checkStateSet();
				}
		checkStateSet();
	}

	private boolean isExclusive() {
		return group != null ? group.exclusive() : autoExclusive && parent() != null;
	}

	private java.util.List<QAbstractButton> exclusiveSiblings() {
		java.util.List<QAbstractButton> l = new java.util.ArrayList<QAbstractButton>();
		if (group != null)
			return group.buttons();
		for (QObject o : parent().children())
			if (o instanceof QAbstractButton && ((QAbstractButton) o).autoExclusive)
				l.add((QAbstractButton) o);
		return l;
	}

	/** Called after the check state changed. */
	void checkStateSet() {
	}

	/** A click: when enabled, toggles a checkable button, then emits clicked. */
	public void click() {
		if (!isEnabled())
			return;
		if (checkable && !(checked && isExclusive()))
			setChecked(!checked);
		clicked.emit(checked);
	}
}
