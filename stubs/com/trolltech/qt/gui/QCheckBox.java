/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

/** A check box; changes of its state emit stateChanged with the Qt.CheckState value. */
public class QCheckBox extends QAbstractButton {
	private Qt.CheckState state = Qt.CheckState.Unchecked;

	public final Signal1<Integer> stateChanged = new Signal1<Integer>(this);

	public QCheckBox() {
		setCheckable(true);
	}

	public QCheckBox(QWidget parent) {
		super(parent);
		setCheckable(true);
	}

	public QCheckBox(String text) {
		this();
		setText(text);
	}

	public QCheckBox(String text, QWidget parent) {
		this(parent);
		setText(text);
	}

	public Qt.CheckState checkState() {
		return state;
	}

	@Override
	void checkStateSet() {
		Qt.CheckState s = isChecked() ? Qt.CheckState.Checked : Qt.CheckState.Unchecked;
		if (s != state) {
			state = s;
			stateChanged.emit(state.value());
		}
	}
}
