/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.QSignalEmitter;

/** An object with a parent, children, a name and properties. */
public class QObject extends QSignalEmitter {
	private QObject parent;
	private final List<QObject> children = new ArrayList<QObject>();
	private final List<QObject> eventFilters = new ArrayList<QObject>();
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private String objectName = "";
	private boolean disposed;
	private final Thread thread = Thread.currentThread();

	public QObject() {
	}

	public QObject(QObject parent) {
		setParent(parent);
	}

	/** Translates a text: the stand-in gives it back as it is. */
	public static String tr(String text) {
		return text;
	}

	public static String tr(String text, String comment) {
		return text;
	}

	/** The thread the object was made in. */
	public Thread thread() {
		return thread;
	}

	public QObject parent() {
		return parent;
	}

	public void setParent(QObject parent) {
		if (this.parent != null)
			this.parent.children.remove(this);
		this.parent = parent;
		if (parent != null && !parent.children.contains(this))
			parent.children.add(this);
	}

	public List<QObject> children() {
		return new ArrayList<QObject>(children);
	}

	/** All descendants of the given class. */
	@SuppressWarnings("unchecked")

	public void setObjectName(String name) {
		objectName = name == null ? "" : name;
	}

	public void installEventFilter(QObject filter) {
		if (!eventFilters.contains(filter))
			eventFilters.add(filter);
	}

	public void removeEventFilter(QObject filter) {
		eventFilters.remove(filter);
	}

	/** Passes the event to the installed filters, then to event(). */
	public boolean sendEvent(QEvent e) {
		for (QObject f : new ArrayList<QObject>(eventFilters))
			if (f.eventFilter(this, e))
				return true;
		return event(e);
	}

	public boolean eventFilter(QObject watched, QEvent e) {
		return false;
	}

	public boolean event(QEvent e) {
		return false;
	}

	public void dispose() {
		if (disposed)
			return;
		disposed = true;
		for (QObject c : children())
			c.dispose();
		setParent(null);
		disposed();
	}

	/** Called once the object is disposed. */
	protected void disposed() {
	}

	/** Disposes the object when the application loop next runs. */
	public void disposeLater() {
		QCoreApplication.invokeLater(new Runnable() {
			public void run() {
				dispose();
			}
		});
	}

	public boolean isDisposed() {
		return disposed;
	}
}
