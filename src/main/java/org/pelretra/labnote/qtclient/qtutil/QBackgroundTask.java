package org.pelretra.labnote.qtclient.qtutil;

import org.pelretra.labnote.client.connection.ClientTaskCallback;

/**
 * A background task which reports its progress to a QDownloadProgressDialog.
 */
public abstract class QBackgroundTask extends ClientTaskCallback {
	private QDownloadProgressDialog dia;

	/**
	 * Must be called before setProgress or printError. The QDownloadProgressDialog constructor
	 * does this.
	 */
	public void setDia(QDownloadProgressDialog dia) {
		this.dia = dia;
	}

	public abstract void run();

	@Override
	public void setProgress(double x) {
		// Throws NullPointerException if no dialog has been attached through setDia.
		dia.setProgress(x);
	}

	/**
	 * Report an error through QTutil, using the progress dialog as parent.
	 */
	public void printError(String msg, Exception e) {
		QTutil.printError(dia, msg, e);
	}
}
