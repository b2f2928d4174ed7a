/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.List;

import com.trolltech.qt.core.QPoint;

/**
 * A menu of actions. exec() picks the action StandInAnswers gives (a QAction,
 * or the text of one), triggers it and returns it; with no answer it returns null.
 */
public class QMenu extends QWidget {
	private final QAction menuAction;

	public QMenu() {
		this("", null);
	}

	public QMenu(QWidget parent) {
		this("", parent);
	}

	public QMenu(String title) {
		this(title, null);
	}

	public QMenu(String title, QWidget parent) {
		super(parent);
		menuAction = new QAction(title, this);
		menuAction.setMenu(this);
	}

	public void setTitle(String title) {
		menuAction.setText(title);
	}

	public void setIcon(QIcon icon) {
		menuAction.setIcon(icon);
	}

	/** The action that opens this menu from its parent menu or menu bar. */
	public QAction menuAction() {
		return menuAction;
	}

	public QAction addAction(String text) {
		QAction a = new QAction(text, this);
		addAction(a);
		return a;
	}

	public QAction addAction(QIcon icon, String text) {
		QAction a = new QAction(icon, text, this);
		addAction(a);
		return a;
	}

	/** Adds an action whose triggered signal calls the slot of the receiver. */
	public QAction addAction(String text, Object receiver, String slot) {
		QAction a = addAction(text);
		a.triggered.connect(receiver, slot);
		return a;
	}

	public QAction addAction(QIcon icon, String text, Object receiver, String slot) {
		QAction a = addAction(icon, text);
		a.triggered.connect(receiver, slot);
		return a;
	}

	public QAction addMenu(QMenu menu) {
		addAction(menu.menuAction());
		return menu.menuAction();
	}

	public QMenu addMenu(String title) {
		QMenu m = new QMenu(title, this);
		addMenu(m);
		return m;
	}

	public QMenu addMenu(QIcon icon, String title) {
		QMenu m = addMenu(title);
		m.setIcon(icon);
		return m;
	}

	public QAction addSeparator() {
		QAction a = new QAction(this);
		a.setSeparator(true);
		addAction(a);
		return a;
	}

	public void clear() {
		for (QAction a : actions())
			removeAction(a);
	}

	/** Shows the menu and triggers the answered action; returns it, or null. */
	public QAction exec(QPoint pos) {
		Object a = StandInAnswers.next("QMenu.exec()", Object.class);
		QAction chosen = null;
		if (a instanceof QAction)
			chosen = (QAction) a;
		else if (a instanceof String)
			chosen = findAction(actions(), (String) a);
		else if (a != null)
			throw new IllegalStateException("QMenu.exec() was answered with " + a);
		if (a != null && chosen == null)
			throw new IllegalStateException("QMenu.exec(): no action " + a);
		if (chosen != null)
			chosen.trigger();
		return chosen;
	}

	public void popup(QPoint pos) {
		exec(pos);
	}

	private static QAction findAction(List<QAction> actions, String text) {
		for (QAction x : actions) {
			if (x.text().equals(text))
				return x;
			if (x.menu() != null) {
				QAction sub = findAction(x.menu().actions(), text);
				if (sub != null)
					return sub;
			}
		}
		return null;
	}
}
