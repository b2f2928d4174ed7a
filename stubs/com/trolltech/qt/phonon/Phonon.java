/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.phonon;

import com.trolltech.qt.QtEnumerator;

/** The enums of the media framework. */
public final class Phonon {
	private Phonon() {
	}

	/** Connects a media object to an output. */
	public static Path createPath(MediaNode source, MediaNode sink) {
		Path p = new Path();
		p.reconnect(source, sink);
		return p;
	}

	public enum State implements QtEnumerator {
		LoadingState, StoppedState, PlayingState, BufferingState, PausedState, ErrorState;

		public int value() {
			return ordinal();
		}
	}

	public enum Category implements QtEnumerator {
		NoCategory, NotificationCategory, MusicCategory, VideoCategory, CommunicationCategory, GameCategory,
		AccessibilityCategory;

		public int value() {
			return ordinal();
		}
	}
}
