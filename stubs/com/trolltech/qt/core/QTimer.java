/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A timer: while active, emits timeout every interval (once if single-shot),
 * from the timer's thread, one at a time with the other GUI work
 * (QCoreApplication.invokeAndWait).
 */
public class QTimer extends QObject {
	private int interval;
	private boolean singleShot;
	private Timer timer;

	public final Signal0 timeout = new Signal0(this);

	public QTimer() {
	}

	public QTimer(QObject parent) {
		super(parent);
	}

	public void setInterval(int msec) {
		interval = msec;
	}

	public void setSingleShot(boolean singleShot) {
		this.singleShot = singleShot;
	}

	public synchronized boolean isActive() {
		return timer != null;
	}

	public void start(int msec) {
		setInterval(msec);
		start();
	}

	/** (Re)starts the timer. */
	public synchronized void start() {
		stop();
		final Timer t = new Timer("QTimer", true);
		timer = t;
		TimerTask task = new TimerTask() {
			public void run() {
				QCoreApplication.invokeAndWait(new Runnable() {
					public void run() {
						fire(t);
					}
				});
			}
		};
		long period = Math.max(1, interval);
		if (singleShot)
			t.schedule(task, period);
		else
			t.schedule(task, period, period);
	}

	private void fire(Timer t) {
		synchronized (this) {
			if (timer != t)
				return;
			if (singleShot)
				stop();
		}
		timeout.emit();
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
