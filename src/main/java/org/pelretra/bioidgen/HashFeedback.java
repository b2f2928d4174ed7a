package org.pelretra.bioidgen;

/**
 * Told of the progress of hashing, and asked whether to stop
 */
public interface HashFeedback {

	/**
	 * @param s fraction done, 0 to 1
	 */
	public void progress(double s);

	public boolean shouldCancel();
}
