/*
 * Runs the main methods of the small utility windows and dialogs and covers edge cases in some of
 * them. Dialog mains are answered by queued actions that record each dialog's class, while the
 * video player and script editor are found among the top-level widgets. The other tests cover
 * input that cannot be parsed, stopping the timer when it closes, and finding the alarm sound when
 * the classes sit in a folder whose path has a space.
 */
package org.pelretra.labnote.qtclient.smallutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.pelretra.labnote.qtclient.document.ScreenDriver.*;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.gui.StandInAnswers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.qtclient.docsection.script.LabstoryScriptEditor;
import org.pelretra.labnote.qtclient.docsection.video.VideoSectionPlayer;
import org.pelretra.labnote.qtclient.lims.barcode.QLimsLabelDesigner;
import org.pelretra.labnote.qtclient.permissions.RoleInheritanceDialog;

/** Each small utility's main starts its window through the stand-in's non-blocking exec. */
public class SmallUtilMainsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eachUtilityMainOpensItsWindow() throws Exception {
		// Six queued actions, one for each dialog main below; each records its dialog's class, so
		// the list also checks the order in which the dialogs opened.
		final List<Class<?>> shown = new ArrayList<Class<?>>();
		for (int i = 0; i < 6; i++)
			StandInAnswers.add((StandInAnswers.DialogAction) d -> shown.add(d.getClass()));
		String[] none = new String[0];
		QDilutionDialog.main(none);
		QDurationDialog.main(none); // loads its beep sound resource
		QManualCountDialog.main(none); // loads its two tick sound resources
		QDateTimeDialog.main(none);
		RoleInheritanceDialog.main(none);
		QLimsLabelDesigner.main(none);
		assertEquals(Arrays.asList(QDilutionDialog.class, QDurationDialog.class, QManualCountDialog.class,
				QDateTimeDialog.class, RoleInheritanceDialog.class, QLimsLabelDesigner.class), shown);

		// The player is handed an empty file created in the temporary folder as its clip.
		VideoSectionPlayer.main(new String[] { tmp.newFile("clip.ogv").getPath() });
		LabstoryScriptEditor.main(none);
		List<Class<?>> windows = new ArrayList<Class<?>>();
		for (QWidget w : QApplication.topLevelWidgets())
			windows.add(w.getClass());
		assertTrue(windows.toString(), windows.contains(VideoSectionPlayer.class));
		assertTrue(windows.toString(), windows.contains(LabstoryScriptEditor.class));
		// Closes every top-level window so nothing stays open after the test.
		for (QWidget w : QApplication.topLevelWidgets())
			w.close(); // the players delete their copies of the video
	}

	/** An emptied count field, a lone sign or a file that is no image ends the dialog's job normally */
	@Test
	public void unparsableInputEndsTheDialogsJob() throws Exception {
		// These tests call runDialog directly without a main, so the application is initialised
		// first.
		QApplication.initialize(new String[0]);
		StandInAnswers.add((StandInAnswers.DialogAction) d -> {
			find(d, QLineEdit.class).setText("");
			button(d, "OK").click();
		});
		// With the count field emptied, OK still ends the dialog, and the result is a one-element
		// array holding 0.
		assertArrayEquals(new int[] { 0 }, QManualCountDialog.runDialog());

		// a lone sign, which the number validator lets through while typing
		QDilutionDialog dilution = new QDilutionDialog();
		List<QLineEdit> fields = findAll(dilution, QLineEdit.class);
		// The fields are filled in layout order; the third is left empty so Calculate must fill it
		// from the other three.
		fields.get(0).setText("-");
		fields.get(1).setText("2");
		fields.get(2).setText("");
		fields.get(3).setText("50");
		button(dilution, "Calculate").click();
		assertFalse(fields.get(2).text().isEmpty());
		dilution.close();

		File notImage = tmp.newFile("notes.txt");
		Files.write(notImage.toPath(), "not an image".getBytes("UTF-8"));
		// The file path is queued inside the action, so it answers only the file prompt that Read
		// image file opens; Cancel then makes runDialog return null.
		StandInAnswers.add((StandInAnswers.DialogAction) d -> {
			StandInAnswers.add(notImage.getPath());
			button(d, "Read image file").click();
			button(d, "Cancel").click();
		});
		assertNull(QBarcodeReader.runDialog());
	}

	/** Closing the timer while it counts stops the count with it */
	@Test
	public void closingTheTimerStopsItsCount() throws Exception {
		QApplication.initialize(new String[0]);
		final List<QDurationDialog> dialog = new ArrayList<QDurationDialog>();
		StandInAnswers.add((StandInAnswers.DialogAction) d -> {
			dialog.add((QDurationDialog) d);
			button(d, "Count up").click();
			button(d, "OK").click();
		});
		// OK is clicked while counting up; after 500 ms the dialog's duration must still equal the
		// returned time, showing the count stopped.
		long time = QDurationDialog.runDialog();
		Thread.sleep(500);
		assertEquals(time, dialog.get(0).getDuration());
	}

	/** The timer's alarm sound is found when the program's classes lie in a folder whose path has a space */
	@Test
	public void alarmSoundIsFoundFromAFolderWithASpace() throws Exception {
		// The folder or archive the compiled classes were loaded from.
		File classes = new File(QDurationDialog.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File spaced = Files.createSymbolicLink(new File(tmp.getRoot(), "class folder").toPath(), classes.toPath()).toFile();
		List<URL> urls = new ArrayList<URL>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			urls.add((new File(entry).equals(classes) ? spaced : new File(entry)).toURI().toURL());
		// The platform loader is the parent, so the application classes are loaded again through
		// the spaced path and not taken from the test's own loader.
		try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			// Reflection is needed because classes from this loader are distinct from the types
			// the test was compiled against.
			loader.loadClass(QApplication.class.getName()).getMethod("initialize", String[].class).invoke(null, (Object) new String[0]);
			Object timer = loader.loadClass(QDurationDialog.class.getName()).getConstructor(long.class, boolean.class).newInstance(0L, false);
			Field sound = timer.getClass().getDeclaredField("soundBeep");
			sound.setAccessible(true);
			// A sound found and loaded reports StoppedState through its state method while it is
			// not playing.
			assertEquals("StoppedState", sound.getType().getMethod("state").invoke(sound.get(timer)).toString());
		}
	}
}
