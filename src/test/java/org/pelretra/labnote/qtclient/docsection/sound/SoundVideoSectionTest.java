/*
 * Creates a sound section and loads a generated silent WAV file through a queued file answer. The
 * section's private MediaObject is read by reflection to check the clip's length and what play,
 * pause and rewind do. A video section loads a small byte file, and its player window is driven
 * through Start, Stop and Rewind. Finally the video is saved to a chosen folder and its bytes are
 * compared with the original.
 */
package org.pelretra.labnote.qtclient.docsection.sound;

import static org.junit.Assert.*;
import static org.pelretra.labnote.qtclient.MainWindowDriver.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.qtclient.MainWindowDriver;
import org.pelretra.labnote.qtclient.docsection.video.DocSectionVideo;
import org.pelretra.labnote.qtclient.docsection.video.VideoSectionPlayer;

import com.trolltech.qt.gui.*;
import com.trolltech.qt.phonon.MediaObject;
import com.trolltech.qt.phonon.Phonon;
import com.trolltech.qt.phonon.VideoPlayer;

/**
 * Sound and video sections load a file into the document; play, pause and seek act on the
 * stand-in player
 */
public class SoundVideoSectionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void soundAndVideoLoadAndPlay() throws Exception {
		MainWindowDriver drv = new MainWindowDriver(tmp.newFolder("client"), "Ann Author");
		DocSectionSound sound = drv.newSection("Sound", DocSectionSound.class);
		File wav = tmp.newFile("beep.wav");
		AudioFormat fmt = new AudioFormat(8000, 8, 1, true, false);
		// 16000 frames of one signed 8-bit channel at 8000 Hz make a two-second clip, which is why
		// totalTime is 2000 ms.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), fmt, 16000), AudioFileFormat.Type.WAVE, wav);
		StandInAnswers.add(wav.getPath());
		click(sound, "Load from disk");
		// The MediaObject sits in a private field of the section, so it is read by reflection.
		Field f = DocSectionSound.class.getDeclaredField("mob");
		f.setAccessible(true);
		MediaObject mob = (MediaObject) f.get(sound);
		assertEquals(2000, mob.totalTime());
		// play and rewind are the two icon buttons before the load button
		List<QPushButton> buttons = find(sound, QPushButton.class);
		int load = 0;
		// Walks the buttons in laid-out order to the load button, whose index locates play and
		// rewind.
		while (!"Load from disk".equals(buttons.get(load).text()))
			load++;
		QPushButton play = buttons.get(load - 2), rewind = buttons.get(load - 1);
		play.click();
		assertEquals(Phonon.State.PlayingState, mob.state());
		// A short wait lets playback advance, so the paused position is above zero.
		Thread.sleep(50);
		// The same button toggles, so a second click pauses.
		play.click();
		assertEquals(Phonon.State.PausedState, mob.state());
		assertTrue(mob.currentTime() > 0);
		rewind.click();
		assertEquals(0, mob.currentTime());

		DocSectionVideo video = drv.newSection("Video", DocSectionVideo.class);
		File mp4 = tmp.newFile("clip.mp4");
		// Only these three bytes are compared after saving, so the content need not be playable.
		Files.write(mp4.toPath(), new byte[] { 1, 2, 3 });
		StandInAnswers.add(mp4.getPath());
		click(video, "Load from disk");
		click(video, "Open player");
		VideoSectionPlayer player = window(VideoSectionPlayer.class);
		VideoPlayer vp = findOne(player, VideoPlayer.class);
		click(player, "Start");
		assertTrue(vp.isPlaying());
		click(player, "Stop");
		assertTrue(vp.isPaused());
		// Seeks to 500 ms so that rewinding has a position to reset to 0.
		vp.mediaObject().seek(500);
		click(player, "Rewind");
		assertEquals(0, vp.currentTime());
		player.close();
		// saved under its file name in the chosen directory
		StandInAnswers.add(tmp.newFolder("saved").getPath());
		click(video, "Save");
		// The file keeps its name, clip.mp4, inside the chosen directory.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(tmp.getRoot(), "saved/clip.mp4").toPath()));
	}
}
