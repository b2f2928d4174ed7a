package org.pelretra.labnote.qtclient.smallutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.pelretra.labnote.qtclient.document.ScreenDriver.*;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.gui.StandInAnswers;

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

/** Q14: each small utility's main starts its window through the stand-in's non-blocking exec. */
public class SmallUtilMainsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eachUtilityMainOpensItsWindow() throws Exception {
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

		VideoSectionPlayer.main(new String[] { tmp.newFile("clip.ogv").getPath() });
		LabstoryScriptEditor.main(none);
		List<Class<?>> windows = new ArrayList<Class<?>>();
		for (QWidget w : QApplication.topLevelWidgets())
			windows.add(w.getClass());
		assertTrue(windows.toString(), windows.contains(VideoSectionPlayer.class));
		assertTrue(windows.toString(), windows.contains(LabstoryScriptEditor.class));
		for (QWidget w : QApplication.topLevelWidgets())
			w.close(); // the players delete their copies of the video
	}
}
