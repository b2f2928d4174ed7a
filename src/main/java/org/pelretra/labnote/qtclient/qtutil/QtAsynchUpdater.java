package org.pelretra.labnote.qtclient.qtutil;

/**
 * Runs updates on a background thread. Requests arriving while an update is pending are merged into a single run.
 */
public class QtAsynchUpdater {
	private boolean needUpdateContent = false, running = false;
	private Object threadlock = new Object();

	public void update(final Runnable r) {
		synchronized (threadlock) {
			// Only a request while no thread runs starts one. Later calls just set the flag, and
			// their Runnable is not used.
			boolean b = running;
			needUpdateContent = running = true;
			if (!b) {
				new Thread() {
					@Override
					public void run() {
						while (true) {
							boolean c;
							// The flag is cleared before r runs, so a request arriving during
							// r.run() causes exactly one more pass of this thread.
							synchronized (threadlock) {
								c = running = needUpdateContent;
								needUpdateContent = false;
							}
							if (!c)
								break;
							r.run();
						}
					}
				}.start();
			}
		}
	}
}
