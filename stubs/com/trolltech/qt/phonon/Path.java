/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.phonon;

/** A connection from a media source node to an output node. */
public class Path {
	private MediaNode source, sink;

	public Path() {
	}

	public boolean reconnect(MediaNode source, MediaNode sink) {
		this.source = source;
		this.sink = sink;
		return source != null && sink != null;
	}

	public boolean disconnect() {
		boolean was = isValid();
		source = null;
		sink = null;
		return was;
	}

	public boolean isValid() {
		return source != null && sink != null;
	}

	public MediaNode source() {
		return source;
	}

	public MediaNode sink() {
		return sink;
	}
}
