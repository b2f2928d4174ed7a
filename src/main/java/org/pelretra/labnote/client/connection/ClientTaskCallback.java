package org.pelretra.labnote.client.connection;

/**
 * Told about the progress of a longer task, such as fetching a document from the server.
 */
public abstract class ClientTaskCallback {
	/** @param x the fraction done, from 0 to 1 */
	public abstract void setProgress(double x);
}
