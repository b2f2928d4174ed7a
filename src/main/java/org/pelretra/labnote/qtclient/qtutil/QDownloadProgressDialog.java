/*
 * Shows a progress bar while a QBackgroundTask runs on its own thread. The task's fractions reach
 * the bar through setProgress on the GUI thread, and the dialog closes itself once run returns.
 */
package org.pelretra.labnote.qtclient.qtutil;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QProgressBar;

public class QDownloadProgressDialog extends QDialog {
	private QProgressBar pbar = new QProgressBar();
	QBackgroundTask task;

	private QDownloadProgressDialog(QBackgroundTask task) {
		this.task = task;
		task.setDia(this);

		pbar.setMaximum(1000);
		QHBoxLayout blayout = new QHBoxLayout();
		blayout.addWidget(pbar);
		pbar.setMinimumSize(200, 20);

		setLayout(blayout);
		setWindowTitle(tr("Downloading data"));
	}

	public void setProgress(final double x) {
		QApplication.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				// Progress is a fraction scaled to the bar's 0..1000 range, e.g. 0.25 becomes 250.
				pbar.setValue((int)(1000*x));
			}
		});
	}

	public static void runDialog(QBackgroundTask task) {
		QDownloadProgressDialog r = new QDownloadProgressDialog(task);
		new Thread() {
			@Override
			public void run() {
				task.run();
				// The dialog must be closed from the GUI thread
				QApplication.invokeLater(new Runnable() {
					@Override
					public void run() {
						r.close();
					}
				});
			}
		}.start();
		r.exec();
	}

	public static void main(String[] args) {
	}
}
