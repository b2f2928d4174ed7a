/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.phonon;

import java.io.File;

/** Where media comes from: a file name. */
public class MediaSource {
	private final String fileName;

	public MediaSource(String fileName) {
		this.fileName = fileName;
	}

	public String fileName() {
		return fileName;
	}

	/** Whether the file exists. */
	boolean exists() {
		return fileName != null && new File(fileName).isFile();
	}

	@Override
	public String toString() {
		return fileName;
	}
}
