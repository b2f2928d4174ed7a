/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.phonon;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import com.trolltech.qt.core.QObject;

/**
 * Plays a media source without sound or picture: keeps the play state, and the current time runs
 * with the wall clock while playing, up to the total time. The total time is read from audio
 * files Java can read (WAV, AU, AIFF), else it is unknown (-1). State changes emit stateChanged;
 * reaching the end emits finished.
 */
public class MediaObject extends QObject implements MediaNode {

	public final Signal2<Phonon.State, Phonon.State> stateChanged = new Signal2<Phonon.State, Phonon.State>(this);
	public final Signal1<Long> tick = new Signal1<Long>(this);
	public final Signal1<Long> totalTimeChanged = new Signal1<Long>(this);
	public final Signal1<MediaSource> currentSourceChanged = new Signal1<MediaSource>(this);
	public final Signal0 finished = new Signal0(this);

	private MediaSource source;
	private Phonon.State state = Phonon.State.LoadingState;
	private long total = -1;
	private long position;
	private long playingSince = -1;
	private int tickInterval;

	public MediaObject() {
	}

	public MediaObject(QObject parent) {
		super(parent);
	}

	public MediaSource currentSource() {
		return source;
	}

	/** Loads the source: stopped when its file exists, else in the error state. */
	public void setCurrentSource(MediaSource source) {
		this.source = source;
		position = 0;
		playingSince = -1;
		total = source == null ? -1 : length(source.fileName());
		currentSourceChanged.emit(source);
		totalTimeChanged.emit(total);
		setState(source != null && source.exists() ? Phonon.State.StoppedState : Phonon.State.ErrorState);
	}

	private static long length(String fileName) {
		try {
			AudioFileFormat f = AudioSystem.getAudioFileFormat(new File(fileName));
			if (f.getFrameLength() > 0 && f.getFormat().getFrameRate() > 0)
				return (long) (1000.0 * f.getFrameLength() / f.getFormat().getFrameRate());
		} catch (Exception e) {
			// not an audio file Java can read: length unknown
		}
		return -1;
	}

	private void setState(Phonon.State s) {
		Phonon.State old = state;
		state = s;
		if (old != s)
			stateChanged.emit(s, old);
	}

	/** The state; playing ends in the stopped state once the total time has passed. */
	public Phonon.State state() {
		currentTime();
		return state;
	}

	public void play() {
		if (state == Phonon.State.ErrorState || state == Phonon.State.LoadingState || state == Phonon.State.PlayingState)
			return;
		playingSince = System.currentTimeMillis();
		setState(Phonon.State.PlayingState);
	}

	public void pause() {
		if (state != Phonon.State.PlayingState)
			return;
		position = currentTime();
		playingSince = -1;
		setState(Phonon.State.PausedState);
	}

	public void stop() {
		if (state != Phonon.State.PlayingState && state != Phonon.State.PausedState)
			return;
		position = 0;
		playingSince = -1;
		setState(Phonon.State.StoppedState);
	}

	/** Moves to a time in milliseconds. */
	public void seek(long time) {
		position = total >= 0 ? Math.min(Math.max(0, time), total) : Math.max(0, time);
		if (playingSince >= 0)
			playingSince = System.currentTimeMillis();
		tick.emit(position);
	}

	public boolean isSeekable() {
		return source != null;
	}

	/** Milliseconds played. */
	public long currentTime() {
		if (playingSince < 0)
			return position;
		long t = position + System.currentTimeMillis() - playingSince;
		if (total >= 0 && t >= total) {
			position = total;
			playingSince = -1;
			setState(Phonon.State.StoppedState);
			finished.emit();
			return total;
		}
		return t;
	}

	/** Total length in milliseconds, -1 when unknown. */
	public long totalTime() {
		return total;
	}

	public long remainingTime() {
		return total < 0 ? -1 : total - currentTime();
	}

	public int tickInterval() {
		return tickInterval;
	}

	public void setTickInterval(int ms) {
		tickInterval = ms;
	}

	public void clear() {
		source = null;
		position = 0;
		playingSince = -1;
		total = -1;
		setState(Phonon.State.LoadingState);
	}
}
