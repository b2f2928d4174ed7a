/*
 * Writes a download straight into a file as a Task and counts the bytes written, so progress is
 * reported against a total length given up front. The file is opened in the constructor and closed
 * by downloadComplete, which also marks the task finished.
 */
package org.pelretra.labnote.client.connection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.pelretra.labnote.client.Task;

public class Download extends Task {
	public Download(TaskListener listener, long totalLength, File file) throws IOException {
		super(listener);
		this.file = file;
		totLength = totalLength;
		os = new FileOutputStream(file);
	}
	private final long totLength;
	private long writtenLength = 0;
	
	private OutputStream os;
	private File file;
	
	/** This method must be called when the download is finished. */
	public void downloadComplete() throws IOException {
		os.close();
		taskFinished();
	}
	
	public void write(int c) throws IOException {
		os.write(c);
		writtenLength++;
	}

	public void write(byte[] buf, int len) throws IOException {
		// Only the first len bytes of buf are written and counted.
		os.write(buf,0,len);
		writtenLength+=len;
	}

	
	@Override
	public double getPercentage() {
		// Returns a fraction, not a percent: 500 of 2000 bytes gives 0.25. A totLength of zero
		// makes the division NaN or Infinity.
		return (double)writtenLength/totLength;
	}

	public File getFile() {
		return file;
	}

	
}
