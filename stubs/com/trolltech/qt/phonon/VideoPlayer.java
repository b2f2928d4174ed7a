/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.phonon;

import com.trolltech.qt.gui.QWidget;

/** A widget playing a video through its own media object; shows nothing. */
public class VideoPlayer extends QWidget {
	private final MediaObject mediaObject = new MediaObject(this);
	private final AudioOutput audioOutput = new AudioOutput(Phonon.Category.VideoCategory, this);

	public final Signal0 finished = new Signal0(this);

	public VideoPlayer() {
		this(Phonon.Category.VideoCategory, null);
	}

	public VideoPlayer(QWidget parent) {
		this(Phonon.Category.VideoCategory, parent);
	}

	/**
	 * The category argument is ignored: the audio output always has VideoCategory, whereas Phonon
	 * gives it the category passed in.
	 */
	public VideoPlayer(Phonon.Category category, QWidget parent) {
		super(parent);
		mediaObject.finished.connect(finished);
	}

	public MediaObject mediaObject() {
		return mediaObject;
	}

	public AudioOutput audioOutput() {
		return audioOutput;
	}

	/** Loads the source; null unloads. */
	public void load(MediaSource source) {
		if (source == null)
			mediaObject.clear();
		else
			mediaObject.setCurrentSource(source);
	}

	public void play(MediaSource source) {
		load(source);
		play();
	}

	public void play() {
		mediaObject.play();
	}

	public void pause() {
		mediaObject.pause();
	}

	public void stop() {
		mediaObject.stop();
	}

	public void seek(long ms) {
		mediaObject.seek(ms);
	}

	public boolean isPlaying() {
		return mediaObject.state() == Phonon.State.PlayingState;
	}

	public boolean isPaused() {
		return mediaObject.state() == Phonon.State.PausedState;
	}

	public long currentTime() {
		return mediaObject.currentTime();
	}

	public long totalTime() {
		return mediaObject.totalTime();
	}

	public double volume() {
		return audioOutput.volume();
	}

	public void setVolume(double volume) {
		audioOutput.setVolume(volume);
	}
}
