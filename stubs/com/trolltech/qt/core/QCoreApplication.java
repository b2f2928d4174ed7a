/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The application: its name, installed translators, and a queue of runnables
 * that exec() runs. exec() returns once the queue is empty or quit() was
 * called; it never waits for more work.
 */
public class QCoreApplication extends QObject {
	private static final Deque<Runnable> queue = new ArrayDeque<Runnable>();
	private static final List<QTranslator> translators = new ArrayList<QTranslator>();
	private static final Object lock = new Object();
	private static final Object queueLock = new Object();
	private static String applicationName = "";
	private static boolean quitRequested;
	private static int exitCode;
	private static QCoreApplication instance;

	protected QCoreApplication(String[] args) {
	}

	protected static void setInstance(QCoreApplication app) {
		instance = app;
		quitRequested = false;
	}

	public static QCoreApplication instance() {
		return instance;
	}

	public static void setApplicationName(String name) {
		applicationName = name == null ? "" : name;
	}

	public static void installTranslator(QTranslator translator) {
		translators.add(translator);
	}

	/** Translates through the installed translators; the text itself if none knows it. */
	public static String translate(String context, String text) {
		for (int i = translators.size() - 1; i >= 0; i--) {
			String t = translators.get(i).translate(context, text);
			if (t != null && !t.isEmpty())
				return t;
		}
		return text;
	}

	/** Queues the runnable for the application loop. */
	public static void invokeLater(Runnable r) {
		synchronized (queueLock) {
			queue.add(r);
		}
	}

	/** Runs the runnable now, one at a time with the other GUI work. */
	public static void invokeAndWait(Runnable r) {
		synchronized (lock) {
			r.run();
		}
	}

	/** Runs the queued runnables, including ones queued meanwhile, until none is left or quit() was called. */
	private static void processEvents() {
		while (!quitRequested) {
			Runnable r;
			synchronized (queueLock) {
				r = queue.poll();
			}
			if (r == null)
				return;
			synchronized (lock) {
				r.run();
			}
		}
	}

	/** Runs the queue; returns the exit code given to exit(), else 0. */
	public static int execStatic() {
		quitRequested = false;
		exitCode = 0;
		processEvents();
		quitRequested = false;
		return exitCode;
	}

	public static int exec() {
		return execStatic();
	}

	public static void quit() {
		exit(0);
	}

	public static void exit(int code) {
		exitCode = code;
		quitRequested = true;
	}
}
