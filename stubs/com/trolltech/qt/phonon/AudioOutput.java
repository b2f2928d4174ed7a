/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.phonon;

import com.trolltech.qt.core.QObject;

/** Sound output: keeps its category, volume and mute state; plays nothing. */
public class AudioOutput extends QObject implements MediaNode {
	private final Phonon.Category category;
	private double volume = 1;
	private boolean muted;

	public final Signal1<Double> volumeChanged = new Signal1<Double>(this);
	public final Signal1<Boolean> mutedChanged = new Signal1<Boolean>(this);

	public AudioOutput() {
		this(Phonon.Category.NoCategory);
	}

	public AudioOutput(Phonon.Category category) {
		this.category = category;
	}

	public AudioOutput(Phonon.Category category, QObject parent) {
		this(category);
		setParent(parent);
	}

	public Phonon.Category category() {
		return category;
	}

	public double volume() {
		return volume;
	}

	public void setVolume(double volume) {
		this.volume = volume;
		volumeChanged.emit(volume);
	}

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
		mutedChanged.emit(muted);
	}
}
